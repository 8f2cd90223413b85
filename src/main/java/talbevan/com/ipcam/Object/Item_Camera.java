/*
 * Bundles a camera's id, thumbnail string, name, model and a gallery flag, each copied unchanged
 * from the constructor arguments into public fields.
 */
package talbevan.com.ipcam.Object;

public class Item_Camera {
    public int mId;
    public String mThumb;
    public String mName;
    public boolean mInGallery;
    public String mModel;

    public Item_Camera(int id, String thumb, String name, boolean in_gallery, String model){
        mId=id;
        mThumb = thumb;
        mName = name;
        mInGallery = in_gallery;
        mModel = model;

    }

}
