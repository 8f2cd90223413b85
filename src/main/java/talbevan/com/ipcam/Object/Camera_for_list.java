/*
 * Pairs a camera's numeric id with its name, both set once at construction.
 */
package talbevan.com.ipcam.Object;

public class Camera_for_list  {
    public int IdCamera;
    public String Cameraname;
    public Camera_for_list(int id, String name ) {
        IdCamera=id;
        Cameraname=name;
    }


}
