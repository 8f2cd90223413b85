/*
 * Holds one camera's settings as public fields and turns them into an Android ContentValues map
 * whose keys are spelled exactly as the field names. Both constructors give every field the same
 * defaults, and the Brand form also copies the brand's id and name. toContentValues writes every
 * field except id, so the map carries the camera's settings but not its identity.
 */
package talbevan.com.ipcam.Object;

import android.content.ContentValues;

public class Camera {
    public int brand_id;
    public String brand_name;
    public String name;
    public int id;
    public String thumb;
    public String url;
    public int use_https;
    public int port;
    public String username;
    public String password;
    public int camera_type;
    public int model_id;
    public int control_port;
    public int control_https;
    public int Mirror;
    public int InvertImage;
    public int InvertPan;
    public int InvertTilt;
    public int AutoStartAudio;
    public int GroupID;
    public int Channel;
    public String model_name;
    public int ptz_id;

    public Camera(){
        this.brand_id =0;
        this.brand_name="";
        this.name="";
        this.id=0;
        this.thumb="";
        this.url="";
        this.use_https= 0;
        // 80 and 443 are the standard HTTP and HTTPS ports; use_https starts at 0 while
        // control_https starts at 443.
        this.port= 80;
        this.username= "";
        this.password= "";
        this.camera_type= 0;
        // model_id starts at -1, unlike the other ids and flags, which start at 0.
        this.model_id   =-1;
        this.control_port=80;
        this.control_https=443;
        this.Mirror= 0;
        this.InvertImage= 0;
        this.InvertPan= 0;
        this.InvertTilt= 0;
        this.AutoStartAudio= 0;
        this.GroupID= 0;
        this.Channel= 0;
        this.model_name="";
        this.ptz_id=0;
    }

    /**
     * brand's fields are read directly, so a null brand throws NullPointerException. The other
     * defaults repeat the no-argument constructor, so a change to one must be copied to the other.
     */
    public Camera(Brand brand){
        this.brand_id =brand.id;
        this.brand_name= brand.name;
        this.name="";
        this.id=0;
        this.thumb="";
        this.url="";
        this.use_https= 0;
        this.port= 80;
        this.username= "";
        this.password= "";
        this.camera_type= 0;
        this.model_id   =-1;
        this.control_port=80;
        this.control_https=443;
        this.Mirror= 0;
        this.InvertImage= 0;
        this.InvertPan= 0;
        this.InvertTilt= 0;
        this.AutoStartAudio= 0;
        this.GroupID= 0;
        this.Channel= 0;
        this.model_name="";
        this.ptz_id=0;
    }

    /**
     * Builds a new map on each call, with 22 entries, one for each field except id. A String field
     * set to null is stored as a null value under its key.
     */
    public ContentValues toContentValues(){
        ContentValues values  = new ContentValues();
        values.put("name", name);
        values.put("thumb", thumb);
        values.put("url",  url);
        values.put("use_https",use_https);
        values.put("port", port);
        values.put("Mirror", Mirror);
        values.put("InvertImage", InvertImage);
        values.put("InvertPan", InvertPan);
        values.put("InvertTilt", InvertTilt);
        values.put("GroupID", GroupID);
        values.put("Channel", Channel);
        values.put("brand_id", brand_id);
        values.put("brand_name",brand_name);
        values.put("model_name",model_name  );
        values.put("ptz_id",ptz_id  );
        values.put("username", username  );
        values.put("password", password  );
        values.put("model_id",  model_id );
        values.put("camera_type", camera_type  );
        values.put("AutoStartAudio",AutoStartAudio);
        values.put("control_port",control_port);
        values.put("control_https",control_https);
        return values;
    }
}
