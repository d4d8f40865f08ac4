/*
 * Wakeful intent service whose background work starts the init service worker with the init-app
 * action. Exceptions are logged rather than passed on, so a failure there does not end the work
 * with an error.
 */
package de.rennemex.mlfbase.service;

import android.content.Intent;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import de.rennemex.mlfbase.utility.Logger;

public class DownloadCheckService extends WakefulIntentService {

	public DownloadCheckService()
	{
		super("DownloadCheckService");
	}
	
	@Override
	protected void doWakefulWork(Intent intent) {
		try 
		{
			Logger.Log("ACKBG: doWakefulWork() called");
			ServiceWorkerUtils.startPeInitServiceWorker("de.rennemex.actions.ACTION_INITAPP");
		} catch (Exception ex)
		{
			Log.e(getClass().getSimpleName(), "ACKBG: Exception in doWakefulWork ", ex);
		}
		
	}

}
