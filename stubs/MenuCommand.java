/*
 * Stand-in for the licence client library's menu entry: a Command that keeps the uri and target
 * the client acts on.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class MenuCommand extends Command
{
	final String uri;
	final String target;

	public MenuCommand(Image image, int type, int priority, String uri, String target, String label)
	{
		super(label, type, priority);
		this.uri = uri;
		this.target = target;
	}
}
