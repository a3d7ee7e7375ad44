/*
 * Stand-in for the licence service's client library, which can't be had here. It refuses every
 * check: checkLicense() shows the licence menu (the suite's MenuCanvas) with Retry and Exit, and
 * verify() ends the MIDlet. No key, setting or date lets it grant, and it never calls restartGame().
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class LicenseClient implements CommandListener
{
	private static final String RETRY = "licence:retry";
	private static final String EXIT = "licence:exit";

	private final MIDlet midlet;
	private WRAPPER wrapper;

	public LicenseClient(MIDlet midlet)
	{
		this.midlet = midlet;
	}

	public void init(String licenseId)
	{
		// The id would name the licence at the service; the refusal does not depend on it.
	}

	public void attach(WRAPPER wrapper)
	{
		this.wrapper = wrapper;
	}

	/**
	 * Refused: the licence menu takes the screen.
	 */
	public void checkLicense()
	{
		Hashtable descriptor = new Hashtable();
		descriptor.put("Title", "No valid licence");
		descriptor.put("Text0", "Retry");
		descriptor.put("Uri0", RETRY);
		descriptor.put("Type0", String.valueOf(Command.OK));
		descriptor.put("Priority0", "1");
		descriptor.put("Text1", "Exit");
		descriptor.put("Uri1", EXIT);
		descriptor.put("Type1", String.valueOf(Command.EXIT));
		descriptor.put("Priority1", "2");

		MenuCanvas menu = new MenuCanvas(this);
		InputStream background = getClass().getResourceAsStream("/res/splashscreen.png");
		try
		{
			menu.loadFromDescriptor(descriptor, "image/png", background.available(), background);
			background.close();
		}
		catch (IOException e)
		{
		}
		menu.setCommandListener(this);
		menu.onShow();
		Display.getDisplay(midlet).setCurrent(menu);
	}

	/**
	 * Refused: the MIDlet ends.
	 */
	public void verify()
	{
		wrapper.notifyDestroyedNow();
	}

	public static int parseInt(String value, int fallback)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		((MenuHost) d).onHide();
		if (EXIT.equals(((MenuCommand) c).uri))
			wrapper.notifyDestroyedNow();
		else
			checkLicense();
	}
}
