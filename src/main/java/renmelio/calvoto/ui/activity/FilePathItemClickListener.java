/*
 * Opens a file picked from a list of paths. The map at the tapped position in the stored list
 * supplies its itemPath. That path is posted at the front of the activity handler's queue with
 * what 2 and arg1 2, the same message the file browser sends for a book file.
 */
package renmelio.calvoto.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

final class FilePathItemClickListener implements AdapterView.OnItemClickListener {

    private OpenLocalFileActivity activity;
    private ArrayList items;

    public FilePathItemClickListener(OpenLocalFileActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = new ArrayList();
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        parent.getItemAtPosition(position);
        // Reads the list given to the constructor rather than the adapter, so its order must match
        // the rows shown.
        HashMap map = (HashMap) items.get(position);
        String filePath = map.get("itemPath").toString();
        Message message = activity.actionHandler.obtainMessage(2);
        message.obj = filePath;
        message.arg1 = 2;
        activity.actionHandler.sendMessageAtFrontOfQueue(message);

    }

}
