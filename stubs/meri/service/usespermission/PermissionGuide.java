// Stand-in for the host's permission guide dialog callback.
package meri.service.usespermission;

public class PermissionGuide {
    public interface Callback {
        /** 0: leave, 1: open the settings. */
        void onChoice(int choice);
    }
}
