package app.pin;

import app.pin.protocol.Info;
import app.logging.Logger;
import app.pin.message.ContainerMessage;
import app.pin.message.TaggedEntry;

class DataStore {

    private static final String TAG = DataStore.class.getSimpleName();

    /**
     * Adds the data as a tagged entry to the container
     * @param container - Container message to store the tagged entry into
     * @param tag - Tag of the entry
     * @param data - Data from command with PIN
     * @return The same container message
     */
    static ContainerMessage storeData(ContainerMessage container, Info tag, byte[] data){
        Logger.logDebug(TAG,"Storing: "+tag);
        TaggedEntry taggedEntry = new TaggedEntry(tag,data);
        container.addEntry(taggedEntry);

        return container;
    }
}
