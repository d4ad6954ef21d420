/*
 * Adapts the voice history to a ListView. It reads the count, names and timestamps from the
 * presenter by position and builds one play-cell row per entry. Each row's play and answer buttons
 * are tagged with the row position, and their clicks pass the row view to the
 * IHistoryListCallback, which reads that tag back to find the entry. getItem and getItemId both
 * just return the position.
 */
package com.elledor.mytaxidriver.activities.maptalk.voicehistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;

public class HistoryAdapter extends BaseAdapter {

	private final IHistoryPresenter presenter;
	private final LayoutInflater inflater;
	private final IHistoryListCallback historyListCallback;

	public HistoryAdapter(IHistoryPresenter p, LayoutInflater l, IHistoryListCallback hlc) {
		presenter = p;
		inflater = l;
		historyListCallback = hlc;
	}

	@Override
	public int getCount() {
		// The row count always comes straight from the presenter, so a new count shows up on the
		// next notifyDataSetChanged.
		return presenter.getVoiceDataHistoryListSize();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Recycled rows are reused, so every field below is reset on each bind. The row is
			// inflated without a parent.
			convertView = inflater.inflate(R.layout.history_playcell, null);
		}
		String voiceName = presenter.getNameOfVoiceAtIndex(position);
		String timestamp = presenter.getTimestampOfVoiceAtIndex(position);

		try {
			presenter.getFormatedTime(timestamp);
		} catch (Exception e) {
		}

		// (2) read data and set listeners
		// =================================================================

		// Button play ears
		Button btnEars = (Button) convertView.findViewById(R.id.btnPlay);
		if (btnEars != null) {
			// The tag must be rewritten on each bind because a recycled row still carries its
			// previous position.
			btnEars.setTag(Integer.valueOf(position));
		}
		// Button answer
		Button btnAnswer = (Button) convertView.findViewById(R.id.btnAnswer);
		if (btnAnswer != null) {
			btnAnswer.setTag(Integer.valueOf(position));
		}
		// Button accept
		Button btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
		if (btnAccept != null) {
			btnAccept.setTag(Integer.valueOf(position));
			// The accept button is disabled and hidden on every row.
			btnAccept.setEnabled(false);
			btnAccept.setVisibility(View.GONE);
		}
		View cellview = convertView;
		// The listener captures the row view, not the button, because the callback finds the
		// button inside the row to read its tag.
		btnEars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyListCallback.dataButtonPressed(cellview);
			}
		});
		btnAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyListCallback.answerButtonPressed(cellview);
			}
		});

		// =================================================================
		// (2) read data and set listeners
		// (3) Display the data
		// =================================================================

		// TextView
		TextView textView1 = (TextView) convertView.findViewById(R.id.chatText1);
		TextView textView2 = (TextView) convertView.findViewById(R.id.chatText2);

		if (textView1 != null) {
			textView1.setText(voiceName);
		}
		if (textView2 != null) {
			// The second text is cleared so a recycled row does not keep old text.
			textView2.setText("");
		}
		// =================================================================
		// (3) Display the data
		// =================================================================
		return convertView;
	}
}
