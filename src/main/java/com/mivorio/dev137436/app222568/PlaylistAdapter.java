/*
 * Binds each track of a Playlist to a padded TextView row in a RecyclerView, passing taps and
 * context-menu requests to two listeners with the row's position as the track index. setPlaylist
 * swaps the list and rebinds every row, and a null playlist shows no rows. Bold type follows the
 * playlist's current index only when a row is bound, so after that index changes, rows redraw only
 * once the adapter is notified.
 */
package com.mivorio.dev137436.app222568;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row per track, showing its title; the current track is shown in bold. A tap selects the
 * track, a long press opens its context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {
  public interface TrackClickListener {
    void onTrackSelected(int index);
  }

  public interface TrackContextMenuListener {
    void onCreateTrackContextMenu(ContextMenu menu, int index);
  }

  public Playlist playlist;
  private final Context context;
  private final TrackClickListener clickListener;
  private final TrackContextMenuListener menuListener;

  public PlaylistAdapter(Context context, TrackClickListener clickListener, TrackContextMenuListener menuListener, Playlist playlist) {
    this.context = context;
    this.clickListener = clickListener;
    this.menuListener = menuListener;
    this.playlist = playlist;
  }

  public void setPlaylist(Playlist playlist) {
    this.playlist = playlist;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // A null playlist gives zero rows, so onBindViewHolder is never asked to bind one without a
    // playlist.
    return playlist != null ? playlist.size() : 0;
  }

  @Override
  public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The row view is the title view itself, with no layout inflated; TrackHolder relies on this.
    TextView view = new TextView(context);
    int padding = context.getResources().getDimensionPixelSize(R.dimen.material_padding);
    view.setPadding(padding, padding, padding, padding);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    view.setBackgroundResource(ThemeUtils.resolveAttribute(context, android.R.attr.selectableItemBackground));
    return new TrackHolder(view);
  }

  @Override
  public void onBindViewHolder(final TrackHolder holder, final int position) {
    // getItem returns null for an index outside the list, and the row then shows empty text
    // instead of throwing.
    AudioItem item = playlist.getItem(position);
    holder.title.setText(item != null ? item.title : "");
    holder.title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position captured when the row was bound is passed on as the track index.
        clickListener.onTrackSelected(position);
      }
    });
    holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        menuListener.onCreateTrackContextMenu(menu, position);
      }
    });
  }

  public static class TrackHolder extends RecyclerView.ViewHolder {
    final TextView title;

    TrackHolder(TextView view) {
      super(view);
      // Keeps the row view as title so binding needs no findViewById.
      title = view;
    }
  }
}
