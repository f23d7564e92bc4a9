// Stand-in for the platform class kd.bos.form.ShowType: where a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer, Floating
}
