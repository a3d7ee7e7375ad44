/*
 * Puts a license check in front of DarkLight's start and exit. The first startApp only starts a
 * license check. Later calls run the game unless the static licenseChecking flag is set.
 * restartGame clears that flag, resets DarkLight's thread state and starts it. Exit goes through
 * checkLicenseAndDestroy, with notifyDestroyedNow as the final step.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends DarkLight
{
	private boolean started;

	private static boolean licenseChecking;
	public static void checkLicenseAndDestroy(MIDlet midlet)
	{
		if (midlet instanceof WRAPPER)
		{
			licenseChecking = true;

			LicenseClient client = new LicenseClient(midlet);
			client.init("YOUR_LICENSE_ID");
			client.attach((WRAPPER)midlet);

			client.verify();
		}
		else
		{
			midlet.notifyDestroyed();
		}
	}

	public final void notifyDestroyedNow()
	{
		licenseChecking = false;
		super.notifyDestroyed();
	}

	public void startApp() {
		if (started) {
			if (!licenseChecking) {
				try {
					super.startApp();
				} catch (Exception e) {
				}
			}
		}
		else {
			licenseChecking = true;
			started = true;
			LicenseClient client = new LicenseClient(this);
			client.init("YOUR_LICENSE_ID");
			client.attach(this);
			client.checkLicense();
		}
	}
	

	public final void restartGame()
	{
		licenseChecking = false;
		try {
			resetThreads();
		} catch (Exception e) {
			throw new Error(e.toString());
		}
		
		try {
			startApp();
		} catch (Exception e) {
			throw new Error(e.getMessage());
		}
	}
	
}
