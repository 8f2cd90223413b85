package talbevan.com.ipcam.Object;

public class Brand {
	public int id;
	public String name;

	public Brand() {
		this.id = 0;
		this.name = "";
	}

	public Brand(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
