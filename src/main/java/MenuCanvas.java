/*
 * Shows a full-screen menu of commands loaded from a descriptor table, drawn over an optional
 * centred background image and an optional title bar. loadFromDescriptor fills the command list
 * and the image, and addCommand keeps the list ordered by priority value. Key presses move the
 * selection, pick a numbered entry, or open and close the menu. A picked command is passed to the
 * listener stored by setCommandListener, and then the menu closes. paint draws either the open
 * list stacked at the bottom or a small "Menu" tab.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements MenuHost
{
	private CommandListener commandListener;
	private Vector commands = new Vector();
	private Image backgroundImage;
	private boolean menuOpen;
	private int selectedIndex;
	private String title;

	public MenuCanvas(LicenseClient client)
	{
		setFullScreenMode(true);
	}

	// keeps the commands sorted by priority
	public final void addCommand(Command cmd)
	{
		// Commands that are not MenuCommand instances are ignored. A new command goes before the
		// first one with a strictly higher priority value, so equal priorities keep their
		// insertion order: adding 2, 1, 2 gives 1, 2, 2, with the later 2 last.
		if (cmd instanceof MenuCommand)
		{
			MenuCommand menuCmd = (MenuCommand) cmd;
			for (int i = 0; i < commands.size(); i++)
			{
				MenuCommand otherCmd = (MenuCommand) commands.elementAt(i);
				if (otherCmd.getPriority() > menuCmd.getPriority())
				{
					commands.insertElementAt(menuCmd, i);
					return;
				}
			}
			commands.addElement(menuCmd);
		}
	}

	private void invokeCommand(int commandIndex)
	{
		// Does nothing while the menu is closed, without a listener, or for an index outside the
		// list.
		if (!menuOpen)
			return;
		if (commandListener==null)
			return;
		if (commandIndex<0||commandIndex>=commands.size())
			return;
		MenuCommand cmd=(MenuCommand) commands.elementAt(commandIndex);
		commandListener.commandAction(cmd, this);
		menuOpen=false;
		repaint();
	}

	public final void loadFromDescriptor(Hashtable descriptor, String mimeType, long imageSize, InputStream imageStream)
	{
		// Only image payloads are used. Entries 0 to 9 are read, stopping at the first index that
		// lacks its Text or Uri, so any entries after a gap are never read.
		if (mimeType.startsWith("image"))
		{
			for (int i = 0; i < 10; i++)
			{
				String text = (String) descriptor.get("Text" + i);
				String uri = (String) descriptor.get("Uri" + i);
				if (text == null || uri == null)
					break;
				String targetName = (String) descriptor.get("Target" + i);
				String typeString = (String) descriptor.get("Type" + i);
				int type = LicenseClient.parseInt(typeString, -1);
				// A type outside 1 to Command.ITEM falls back to Command.ITEM.
				if (type <= 0 || type > Command.ITEM)
				{
					type = Command.ITEM;
				}
				String priorityString = (String) descriptor.get("Priority" + i);
				int priority = LicenseClient.parseInt(priorityString, 0);
				addCommand(new MenuCommand(null, type, priority, uri, targetName, text));
			}
			setTitle((String) descriptor.get("Title"));

			try
			{
				// A bad stream leaves the background unset, and paint then shows only black behind
				// the bars.
				backgroundImage = Image.createImage(imageStream);
			}
			catch (Exception ex)
			{
			}
		}
	}

	public final void onShow()
	{
	}

	public final void onHide()
	{
	}

	protected final void keyPressed(int keyCode)
	{
		// Relies on KEY_NUM1 to KEY_NUM9 being consecutive codes, as MIDP defines them; for
		// example, KEY_NUM3 selects index 2.
		int commandIndex = keyCode - (KEY_NUM1);
		if (menuOpen && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9 && commandIndex >= 0 && commandIndex < commands.size())
		{
			invokeCommand(commandIndex);
			return;
		}
		// Reached when the menu is closed or the digit has no command. A digit key that the device
		// maps to a game action is handled as that action here.
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
				selectedIndex--;
				if (selectedIndex < 0)
				{
					selectedIndex = 0;
				}
				repaint();
				break;
			case Canvas.RIGHT:
				break;
			case Canvas.LEFT:
				break;
			case Canvas.DOWN:
				selectedIndex++;
				if (selectedIndex >= commands.size())
				{
					selectedIndex = commands.size() - 1;
				}
				repaint();
				break;
			case Canvas.FIRE:
				invokeCommand(selectedIndex);
				break;
			default:
				switch (keyCode)
				{
					case KEY_NUM0:
					case KEY_NUM1:
					case KEY_NUM2:
					case KEY_NUM3:
					case KEY_NUM4:
					case KEY_NUM5:
					case KEY_NUM6:
					case KEY_NUM7:
					case KEY_NUM8:
					case KEY_NUM9:
						// Other digits are ignored rather than toggling the menu.
						return;
					default:
						// any other key toggles the menu
						menuOpen = !menuOpen;
						repaint();
						return;
				}
		}
	}

	protected final void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		Font f = g.getFont();
		// Each bar is the font height plus 6 pixels of padding.
		int fh = f.getHeight() + 6;
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		if (backgroundImage != null)
		{
			g.drawImage(backgroundImage, (width - backgroundImage.getWidth()) / 2, (height - backgroundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		if (title != null)
		{
			g.setColor(0x333333);
			g.fillRect(0, 0, width, fh);
			int tw = f.stringWidth(title);
			g.setColor(0xFFFFFF);
			g.drawString(title, (width - tw) / 2, 3, Graphics.TOP | Graphics.LEFT);
		}
		if (menuOpen)
		{
			int mw = 0;
			int mh = f.getHeight() + 6;
			for (int i = 0; i < commands.size(); i++)
			{
				MenuCommand cmd = (MenuCommand) commands.elementAt(i);
				String text = (i + 1) + ".  " + cmd.getLabel();
				int w = f.stringWidth(text);
				if (w > mw)
				{
					mw = w;
				}
			}
			// The list is stacked upward from the bottom edge; for example, three entries with a
			// 14-pixel font start 60 pixels above it.
			int y = height - commands.size() * mh;
			for (int i = 0; i < commands.size(); i++)
			{
				MenuCommand cmd = (MenuCommand) commands.elementAt(i);
				String text = (i + 1) + ".  " + cmd.getLabel();
				if (selectedIndex == i)
				{
					g.setColor(0xDDDDDD);
				}
				else
				{
					g.setColor(0xFFFFFF);
				}
				g.fillRect(0, y, mw + 10, mh);
				if (selectedIndex == i)
				{
					g.setColor(0xFF0000);
				}
				else
				{
					g.setColor(0x888888);
				}
				g.drawRect(0, y, mw + 10, mh - 1);
				if (selectedIndex == i)
				{
					g.setColor(0xFF000000);
				}
				else
				{
					g.setColor(0x000000);
				}
				g.drawString(text, 5, y + 3, Graphics.TOP | Graphics.LEFT);
				y += mh;
			}
		}
		else
		{
			g.setColor(0x000000);
			g.fillRect(0, height - fh, width, fh);
			int mw = f.stringWidth("Menu");
			g.setColor(0x333333);
			g.fillRect(0, height - fh, mw + 10, fh);
			// The triangle slants the right end of the tab.
			g.fillTriangle(mw + 10, height - fh, mw + 10, height, mw + 30, height);
			g.setColor(0xFFFFFF);
			g.drawString("Menu", 5, height - fh + 3, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void setCommandListener(CommandListener l)
	{
		super.setCommandListener(l);
		this.commandListener = l;
	}

	public final void setTitle(String title)
	{
		this.title = title;
		// Clears the platform title, so only the painted title bar shows it.
		super.setTitle(null);
	}
}
