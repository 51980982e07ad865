// Stand-in for the host's title bar button model.
package tcs;

public class TitleButtonModel extends ButtonModel {
    public TitleButtonModel(CharSequence text, int style) {
        super(text, style);
    }
}
