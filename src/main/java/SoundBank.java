import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The sound bank resource: a count, then per sound its type (6 is a tone sequence), its content
 * type and its bytes, read with DataInputStream (int, then byte, UTF string, int length, bytes).
 * A missing or unreadable bank holds no sounds.
 */
public class SoundBank {
	private byte[] types = new byte[0];
	private String[] contentTypes = new String[0];
	private byte[][] data = new byte[0][];

	public SoundBank(String fileName) {
		if (fileName == null) {
			return;
		}
		try {
			InputStream in = getClass().getResourceAsStream("/" + fileName);
			DataInputStream dis = new DataInputStream(in);
			int count = dis.readInt();
			byte[] t = new byte[count];
			String[] c = new String[count];
			byte[][] d = new byte[count][];
			for (int i = 0; i < count; i++) {
				t[i] = dis.readByte();
				c[i] = dis.readUTF();
				d[i] = new byte[dis.readInt()];
				dis.readFully(d[i]);
			}
			dis.close();
			types = t;
			contentTypes = c;
			data = d;
		} catch (Exception e) {
			System.out.println("SoundBank " + fileName + ": " + e);
		}
	}

	public int getCount() {
		return data.length;
	}

	public int getType(int sound) {
		return types[sound];
	}

	public String getContentType(int sound) {
		return contentTypes[sound];
	}

	public byte[] getData(int sound) {
		return data[sound];
	}
}
