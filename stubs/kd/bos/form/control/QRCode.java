// Stand-in for the platform class kd.bos.form.control.QRCode: a QR code control holding the url it encodes.
package kd.bos.form.control;

public class QRCode extends Control {

    private String url;

    public QRCode(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
