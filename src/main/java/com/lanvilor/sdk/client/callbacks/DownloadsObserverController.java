/*
 * Holds the DownloadsObservers shared by download receivers, keyed by source id, with reference
 * counts. It also maps destination plus separator plus file name to the receiver that owns that
 * file, so events from a watched directory resolve to a download id. addObserver and
 * removeObserver must be called in pairs for the counts to reach zero and stop watching.
 */
package com.lanvilor.sdk.client.callbacks;

import com.lanvilor.sdk.client.callbacks.DownloadBroadcastReceiver.DownloadsObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadsObserverController {

    /**
     * Only the first observer stored for a destination is kept; later ones with the same
     * destination but another source id reuse it.
     */
    private HashMap<String, DownloadsObserver> mObservers = new HashMap<>();
    /**
     * The key is destination plus File.separator plus file name, for example "/data/dl" + "/" +
     * "a.bin"; entries are added only when the name is non-empty.
     */
    private ConcurrentHashMap<String, DownloadBroadcastReceiver> mReceivers = new ConcurrentHashMap<>();
    private EventListenerImpl mEventListener = new EventListenerImpl();

    /**
     * Returns the observer to use, which may not be the one passed in. An existing entry with the
     * same source id is reused first, then one with the same destination; otherwise the new
     * observer is stored. Each path raises the returned observer's count by one, but only a newly
     * stored observer gets the controller's listener. A null observer gives null.
     */
    public DownloadsObserver addObserver(DownloadsObserver observer, DownloadBroadcastReceiver receiver) {
        DownloadsObserver result;

        if (observer == null){
            result = null;
        }
        else if ((result = mObservers.get(observer.getSourceId())) == null) {
            if ((result = getObserverByDestination(observer.getDestination())) != null){
                result.refCount++;
                if (!observer.getFileName().isEmpty()){
                    mReceivers.put(observer.getDestination() + File.separator + observer.getFileName(), receiver);
                }
            }
            else{
                mObservers.put(observer.getSourceId(), observer);
                if (!observer.getFileName().isEmpty()) {
                    mReceivers.put(observer.getDestination() + File.separator + observer.getFileName(), receiver);
                }
                observer.refCount++;
                setEventListener(observer);
                result = observer;
            }
        }
        else {
            result.refCount++;
            if (!observer.getFileName().isEmpty()) {
                mReceivers.put(observer.getDestination() + File.separator + observer.getFileName(), receiver);
            }
        }
        return result;
    }

    public void removeObserver(DownloadsObserver observer, DownloadBroadcastReceiver receiver) {
        if (observer != null) {
            // Collection.remove on the values view removes a single entry mapped to this receiver.
            mReceivers.values().remove(receiver);
            observer.refCount--;
            // At zero the observer stops watching and is dropped from the source-id map, so a
            // later addObserver for that id builds afresh.
            if (observer.refCount == 0) {
                observer.stopWatching();
                mObservers.remove(observer.getSourceId());
            }
        }
    }

    private void setEventListener(DownloadsObserver observer) {
        if (observer != null){
            observer.setEventListener(mEventListener);
        }
    }

    /**
     * Linear scan that returns the first observer whose destination equals the argument; null or
     * empty gives null.
     */
    public DownloadsObserver getObserverByDestination(String destination) {
        DownloadsObserver result = null;
        if (destination != null && !destination.isEmpty()) {
            Set<String> sourceIds = mObservers.keySet();

            for (String sourceId : sourceIds) {
                DownloadsObserver observer = mObservers.get(sourceId);
                if(destination.equals(observer.getDestination())){
                    result = observer;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same scan as the destination lookup, but matching the stored file name.
     */
    public DownloadsObserver getObserverByName(String name) {
        DownloadsObserver result = null;

        if (name != null && !name.isEmpty()) {
            Set<String> sourceIds = mObservers.keySet();

            for (String sourceId : sourceIds) {
                DownloadsObserver observer = mObservers.get(sourceId);
                if(name.equals(observer.getFileName())){
                    result = observer;
                    break;
                }
            }
        }

        return result;
    }

    public DownloadsObserver getObserverBySourceId(String sourceId){
        return mObservers.get(sourceId);
    }

    public boolean isDestinationExists(String destination){
        return getObserverByDestination(destination) != null;
    }

    public boolean isSourceIdExists(String sourceId){
        return mObservers.containsKey(sourceId);
    }

    /**
     * Returns the map's live key set, so it changes as observers are added and removed.
     */
    public Set<String> listSourceId(){
        return mObservers.keySet();
    }

    public int getCount(){
        return mObservers.size();
    }

    public IEventListener getEventListener() {
        return mEventListener;
    }

    /**
     * Returns -1 when no receiver is mapped; the observer treats any negative id as a reason to
     * drop the event.
     */
    public long getFileIdByPath(String destination, String path){
        long result = -1;
        DownloadBroadcastReceiver receiver = mReceivers.get(destination + File.separator + path);

        if (receiver != null){
            result = receiver.getFileId();
        }

        return result;
    }

    public DownloadBroadcastReceiver getReceiverByName(String destination, String name){
        return mReceivers.get(destination + File.separator + name);
    }

    /**
     * Accepts an event only when the directory and target name resolve to a registered receiver.
     */
    private class EventListenerImpl implements IEventListener{

        @Override
        public boolean onEventReceived(String currentPath, String targetPath) {
            return (getReceiverByName(currentPath, targetPath) != null);
        }
    }
}
