// Stand-in for the platform class kd.bos.form.MobileFormShowParameter: the show parameters of a mobile form.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
