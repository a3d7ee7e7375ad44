/*
 * Stand-in for the licence client library's menu type: the screen it fills from a descriptor and
 * shows and hides. The suite's MenuCanvas implements it.
 */
import java.io.InputStream;
import java.util.Hashtable;

public interface MenuHost
{
	void loadFromDescriptor(Hashtable descriptor, String mimeType, long imageSize, InputStream imageStream);

	void onShow();

	void onHide();
}
