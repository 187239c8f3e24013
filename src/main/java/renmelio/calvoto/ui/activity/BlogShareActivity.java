/*
 * Builds the share screen in code: a text box prefilled with a recommendation of the book stored
 * under share_book_id, a remaining-characters line and a send button wired to
 * BlogSendClickListener. BlogTextWatcher is attached before the text is set, so it sees the
 * prefilled text too.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.util.AppPreferences;

/**
 * 分享到新浪微博：编辑一条关于当前书籍的微博并发送。书籍是书城详情页记下的 share_book_id。
 */
public class BlogShareActivity extends Activity {
	EditText contentEdit;
	TextView countView;
	int lastCount;
	/** The shared book's id; the share link names it. */
	String bookId;
	InputMethodManager inputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("分享到新浪微博");

		this.bookId = AppPreferences.getInstance().getPreference(this, "share_book_id");
		// A missing share_book_id, or an id with no book, leaves the text box empty.
		Book book = this.bookId == null ? null : BookRepository.instance.getBook(this.bookId);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.contentEdit = new EditText(this);
		this.contentEdit.setMinLines(4);
		layout.addView(this.contentEdit, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.countView = new TextView(this);
		layout.addView(this.countView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button sendButton = new Button(this);
		sendButton.setText("发送");
		sendButton.setOnClickListener(new BlogSendClickListener(this));
		layout.addView(sendButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		this.contentEdit.addTextChangedListener(new BlogTextWatcher(this));
		this.contentEdit.setText(book == null ? "" : "我正在读《" + book.getTitle() + "》，推荐给大家！");
		// Puts the cursor after the prefilled text so typing appends to it.
		this.contentEdit.setSelection(this.contentEdit.getText().length());
		// The count is 144 minus the text length, e.g. a 20-character text shows 剩余124字.
		this.countView.setText("剩余" + (144 - this.contentEdit.getText().length()) + "字");

		// The keyboard is raised once the screen is laid out.
		new Timer().schedule(new ShowKeyboardTask(this), 500L);
	}
}
