/*
 * Starts the init and data workers through WorkManager and follows each request's status until it
 * ends. Each method builds input Data holding an action string, enqueues a one-time request tagged
 * with that action, and observes the request's WorkInfo LiveData under the process lifecycle. The
 * observer logs success, cancels a request seen as BLOCKED, and unregisters itself once the state
 * is final, so no observer outlives its request. The methods are synchronized on the class, so
 * concurrent callers enqueue and register one at a time.
 */
package de.rennemex.mlfbase.service;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.Logger;

public class ServiceWorkerUtils {

    /**
     * Enqueues PEInitServiceWorker with the given action, which should be one of its ACTION_
     * constants; any other value still runs and succeeds without doing anything.
     */
    public static synchronized void startPeInitServiceWorker(String action) {
        Data inputData = new Data.Builder()
                .putString(PEInitServiceWorker.ACTION, action)
                .build();

        // The tag equals the action string, so all requests for the same action share one tag and
        // can be queried or cancelled together by it.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PEInitServiceWorker.class)
                .setInputData(inputData)
                .addTag(action)
                .build();

        WorkManager.getInstance(App.getInstance()).enqueue(request);

        // LiveData.observe must be called on the main thread. The observer is bound to the process
        // lifecycle, not to a screen, so it stays registered until the work finishes.
        LiveData<WorkInfo> liveData = WorkManager.getInstance(App.getInstance())
                .getWorkInfoByIdLiveData(request.getId());
        liveData.observe(ProcessLifecycleOwner.get(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {

                    if (workInfo != null) {
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            Logger.LogDebug("PEInitServiceWorker: SUCCEEDED " + workInfo.getId());
                        } else if (workInfo.getState() == WorkInfo.State.BLOCKED) {
                            // Cancelling moves the request to CANCELLED. That state arrives in a
                            // later onChanged call, where isFinished is true and the observer is
                            // removed.
                            WorkManager.getInstance(App.getInstance()).cancelWorkById(workInfo.getId());
                            Logger.LogDebug("PEInitServiceWorker: BLOCKED " + workInfo.getId());
                        }
                        if (workInfo.getState().isFinished()) {
                            // Here this is the anonymous Observer itself, so exactly this
                            // registration is removed. FAILED and CANCELLED end it the same way as
                            // SUCCEEDED, but only SUCCEEDED and BLOCKED are logged.
                            liveData.removeObserver(this);
                        }
                    }
                }
                });
    }


    /**
     * Enqueues a PEDataServiceWorker for the all-data action, with no module parameters in its
     * input.
     */
    public static synchronized void startPeDataServiceWorker() {
        String action = "de.rennemex.actions.ACTION_GET_ALL_DATA";

        Data inputData = new Data.Builder()
                .putString(PEDataServiceWorker.ACTION, action)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PEDataServiceWorker.class)
                .setInputData(inputData)
                .addTag(action)
                .build();

        WorkManager.getInstance(App.getInstance()).enqueue(request);

        LiveData<WorkInfo> liveData = WorkManager.getInstance(App.getInstance())
                .getWorkInfoByIdLiveData(request.getId());
        liveData.observe(ProcessLifecycleOwner.get(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo != null) {
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            Logger.LogDebug("PEDataServiceWorker: SUCCEEDED " + workInfo.getId());
                        } else if (workInfo.getState() == WorkInfo.State.BLOCKED) {
                            WorkManager.getInstance(App.getInstance()).cancelWorkById(workInfo.getId());
                            Logger.LogDebug("PEDataServiceWorker: BLOCKED " + workInfo.getId());
                        }
                        if (workInfo.getState().isFinished()) {
                            liveData.removeObserver(this);
                        }
                    }
                }
                });
    }


    /**
     * Convenience overload that passes alwaysUpdate as false.
     */
    public static synchronized void startPeDataServiceWorker(String moduleName, String moduleType) {
        startPeDataServiceWorker(moduleName, moduleType, false);
    }


    public static synchronized void startPeDataServiceWorker(String moduleName, String moduleType, boolean alwaysUpdate) {
        String action = "de.rennemex.actions.ACTION_GET_MODULE_DATA";

        // Module name, type and the alwaysUpdate flag travel to PEDataServiceWorker under the key
        // constants that class declares.
        Data inputData = new Data.Builder()
                .putString(PEDataServiceWorker.ACTION, action)
                .putString(PEDataServiceWorker.MODULENAME, moduleName)
                .putString(PEDataServiceWorker.MODULETYPE, moduleType)
                .putBoolean(PEDataServiceWorker.MODULE_ALWAYS_UPDATE, alwaysUpdate)
                .build();

        // Tagged with the module-data action only, so requests for different modules share the
        // same tag.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PEDataServiceWorker.class)
                .setInputData(inputData)
                .addTag(action)
                .build();

        WorkManager.getInstance(App.getInstance()).enqueue(request);

        LiveData<WorkInfo> liveData = WorkManager.getInstance(App.getInstance())
                .getWorkInfoByIdLiveData(request.getId());
        liveData.observe(ProcessLifecycleOwner.get(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo != null) {
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            Logger.LogDebug("PEDataServiceWorker: SUCCEEDED " + workInfo.getId());
                        } else if (workInfo.getState() == WorkInfo.State.BLOCKED) {
                            WorkManager.getInstance(App.getInstance()).cancelWorkById(workInfo.getId());
                            Logger.LogDebug("PEDataServiceWorker: BLOCKED " + workInfo.getId());
                        }
                        if (workInfo.getState().isFinished()) {
                            liveData.removeObserver(this);
                        }
                    }
                }
                });
    }
}
