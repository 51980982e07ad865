// Stand-in for the host's button model of a button list template.
package tcs;

public class ButtonItemModel extends ButtonModel {
    public ButtonItemModel(CharSequence text, int style) {
        super(text, style);
    }
}
