/*
 * Binds each SelectableItem to a recycled list row that shows a play button, or, when the item is
 * selected, a stop button and a seek bar tracking playback as counter divided by level. Button
 * clicks and finished seeks are forwarded to listeners set by the caller, and a null listener
 * makes that action do nothing. The shared seeking flag keeps getView from overwriting a bar while
 * the user drags it. Items whose enabled flag is set get a one-time background highlight that
 * fades back after 750 ms, and the flag is then cleared so later binds skip it.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bianyin.voice.R;

import java.io.File;
import java.util.List;

public class SavedRecordingsAdapter extends ArrayAdapter<SelectableItem> {
	/**
	 * Only swaps the icon drawn in the more button; click handling is the same in both modes.
	 */
	public boolean selectionMode = false;
	public OnRowActionListener playListener;
	public OnRowActionListener stopListener;
	public OnRowActionListener moreListener;
	public OnSeekFinishedListener seekListener;
	public List<SelectableItem> recordings;
	/**
	 * Shared by every row rather than kept per item, so while any bar is dragged no selected row
	 * has its progress refreshed.
	 */
	public boolean seeking = false;

	public SavedRecordingsAdapter(Context context, List<SelectableItem> recordings) {
		super(context, R.layout.activity_saved_recordings_row, R.id.titleTextView, recordings);
		this.recordings = recordings;
	}

	public void setPlayListener(OnRowActionListener listener) {
		this.playListener = listener;
	}

	public void setStopListener(OnRowActionListener listener) {
		this.stopListener = listener;
	}

	public void setMoreListener(OnRowActionListener listener) {
		this.moreListener = listener;
	}

	public void setSeekListener(OnSeekFinishedListener listener) {
		this.seekListener = listener;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.activity_saved_recordings_row, parent, false);
		} else {
			row = convertView;
		}

		// A recycled row carries its RowHolder in the tag, so the view lookups run once per
		// inflated row.
		RowHolder holder = (RowHolder)row.getTag();

		if (holder == null) {
			holder = new RowHolder(row);
			row.setTag(holder);
		}

		final SelectableItem item = this.getItem(position);

		holder.playLayout.setVisibility(item.isSelected() ? View.GONE : View.VISIBLE);
		holder.stopLayout.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		// A negative level hides the bar while the stop button stays visible.
		holder.seekBar.setVisibility((item.isSelected() && item.getLevel() >= 0 ) ? View.VISIBLE : View.GONE);

		// Skipped during a drag so a rebind does not snap the thumb back to the playback position.
		if (item.isSelected() && !seeking) {
			int progress;
			// A zero level would divide by zero, so progress is pinned at the start.
			if (item.getLevel() == 0)
			{
				progress = 0;
			}
			else {
				// Example: max 100, counter 30, level 120 gives 25; if the counter ever passes the
				// level, min caps progress at max.
				progress = Math.min(holder.seekBar.getMax(), (int) ((float) holder.seekBar.getMax() * item.getCounter() / item.getLevel()));
			}
			holder.seekBar.setProgress(progress);
		}

		// While the seek bar shows, the title is cut to one line and the subtitle is hidden below.
		holder.titleView.setMaxLines(holder.seekBar.getVisibility() == View.VISIBLE ? 1 : Integer.MAX_VALUE);

		holder.titleView.setText(item.getLabel());

		// Shows only the last path segment of the item name, for example "take1.wav" from
		// "/rec/take1.wav".
		holder.subtitleView.setText((new File(item.getName())).getName());

		holder.subtitleView.setVisibility(holder.seekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

		holder.moreIcon.setImageResource(selectionMode ? R.drawable.select_row : R.drawable.more_options_row);

		// Listeners are rebuilt on every bind so each captures the item now shown, not the one a
		// recycled row showed before.
		holder.playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(playListener != null) {
					playListener.onItemAction(item);
				}
			}
		});

		holder.stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(stopListener != null) {
					stopListener.onItemAction(item);
				}
			}
		});

		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(moreListener != null) {
					moreListener.onItemAction(item);
				}
			}
		});

		holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seeking = false;

				// The max check keeps the division defined. Inverse of the mapping above: progress
				// 50 of max 100 with level 120 gives counter 60, stored on the item before the
				// listener reads it.
				if(seekListener != null && seekBar.getMax() > 0) {
					int counter = Math.min(item.getLevel(), (int) ((float) item.getLevel() * seekBar.getProgress() / seekBar.getMax()));
					item.setCounter(counter);
					seekListener.onSeekFinished(item);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			}
		});

		//Coloreamos de fondo de fila como normal
		row.setBackgroundResource(R.drawable.shape_row_background_original);

		//Cancelamos el efecto de resaltado de fila anterior
		if (holder.pendingAnimation != null) {
			// A recycled row may still have the previous item's fade-back queued; dropping it
			// stops that runnable from acting on the new item's row.
			row.removeCallbacks(holder.pendingAnimation);
			holder.pendingAnimation = null;
		}

		//Aplicamos el efecto de resaltado de fila
		if (item.isEnabled()) {
			// Clearing the flag makes the highlight run once per item instead of on every rebind.
			item.setEnabled(false);

			final View rowView = row;
			holder.pendingAnimation = new Runnable() {
				@Override
				public void run() {
					Drawable background = rowView.getBackground();
					// Acts only while the background is still a TransitionDrawable, reversing the
					// highlight over 750 ms.
					if (background instanceof TransitionDrawable) {
						TransitionDrawable transitionDrawable = (TransitionDrawable) background;
				        transitionDrawable.reverseTransition(750);
					}
				}
			};

			row.setBackgroundResource(R.drawable.transition_new_row);
			TransitionDrawable transitionDrawable = (TransitionDrawable) row.getBackground();
	        // A zero duration jumps straight to the highlighted layer; the delayed runnable then
	        // fades it back.
	        transitionDrawable.startTransition(0);

	        row.postDelayed(holder.pendingAnimation, 750);
		}

		return(row);
	}

	/**
	 * Caches the row's views; pendingAnimation belongs to the row whose tag holds this holder.
	 */
	class RowHolder {
		TextView titleView;
		TextView subtitleView;
		ImageButton playButton;
		FrameLayout playLayout;
		ImageButton stopButton;
		FrameLayout stopLayout;
		ImageButton moreButton;
		ImageView moreIcon;
		SeekBar seekBar;

		Runnable pendingAnimation;

		RowHolder(View row) {
			titleView = (TextView) row.findViewById(R.id.titleTextView);
			subtitleView = (TextView) row.findViewById(R.id.subtitleTextView);
			playButton = (ImageButton) row.findViewById(R.id.playImageButton);
			playLayout = (FrameLayout) row.findViewById(R.id.playButtonLayout);
			stopButton = (ImageButton) row.findViewById(R.id.stopImageButton);
			stopLayout = (FrameLayout) row.findViewById(R.id.stopButtonLayout);
			moreButton = (ImageButton) row.findViewById(R.id.moreImageButton);
			moreIcon = (ImageView) row.findViewById(R.id.moreImageView);
			seekBar = (SeekBar) row.findViewById(R.id.seekBar);

			pendingAnimation = null;

			// The font is applied once, when the holder for a newly inflated row is built.
			if (AppConfig.KIDS_FONT) {
				titleView.setTypeface(FontLoader.load("kids.ttf", getContext()));
				subtitleView.setTypeface(FontLoader.load("kids.ttf", getContext()));
			}
		}
	}

	public interface OnRowActionListener {
		public void onItemAction(SelectableItem item);
	}

	public interface OnSeekFinishedListener {
		public void onSeekFinished(SelectableItem item);
	}
}
