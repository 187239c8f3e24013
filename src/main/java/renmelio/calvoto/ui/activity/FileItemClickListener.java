/*
 * Handles taps in the local file browser by posting a message to the activity's handler. A
 * non-folder item ending in .txt, .ks or .umd is sent as a full file path with what 2 and arg1 2.
 * Any other item is treated as a folder: it is appended to the current path and sent with what 1
 * and arg1 1.
 */
package renmelio.calvoto.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.HashMap;

import renmelio.calvoto.R;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    private OpenLocalFileActivity activity;

    FileItemClickListener(OpenLocalFileActivity context) {
        activity = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
        String itemText = (String) map.get("itemText");

        if ((Integer) map.get("itemImage") != R.drawable.folder_
                && (itemText.endsWith(".txt") || itemText.endsWith(".ks") || itemText.endsWith(".umd"))) {

            String filePath = activity.currentPath + File.separator + itemText;
            Message message = activity.actionHandler.obtainMessage(2);
            message.obj = filePath;
            message.arg1 = 2;
            // Posted at the front of the queue, so it runs before other pending messages.
            activity.actionHandler.sendMessageAtFrontOfQueue(message);
        } else {

            // The field changes before the message is built, so handler and field agree; for
            // example, /sdcard plus books becomes /sdcard/books.
            activity.currentPath += File.separator + itemText;
            Message notify = activity.actionHandler.obtainMessage(1);
            notify.obj = activity.currentPath;
            notify.arg1 = 1;
            activity.actionHandler.sendMessageAtFrontOfQueue(notify);
        }
    }
}
