// Stand-in for the platform class kd.bos.form.control.Image: an image control holding the url set on it.
package kd.bos.form.control;

public class Image extends Control {

    private String url;

    public Image(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
