package com.minodor.musicplayer.soundcloudclasses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodor.musicplayer.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each song of the list it is given as a row with its title and artwork. The list is kept,
 * not copied, so changes made to it show after notifyDataSetChanged.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongViewHolder> {

    private Context mContext;
    private List<Song> mSongs;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public SongsAdapter(Context context, List<Song> songs) {
        mContext = context;
        mSongs = songs;
    }

    /** A tap on a row calls the listener with that row's position. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song song = mSongs.get(position);
        holder.mTitle.setText(song.getTitle());
        // Picasso cancels an earlier request for the same ImageView, so a recycled row does not
        // end up with another row's artwork.
        Picasso.with(mContext).load(song.getThumbNailURL()).into(holder.mImage);
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    /**
     * Not static, so a tap reaches the adapter's current listener, even one set after the row was
     * made.
     */
    class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImage;
        TextView mTitle;

        SongViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.song_image);
            mTitle = (TextView) itemView.findViewById(R.id.song_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored.
            if (mOnItemClickListener != null) {
                // There is no AdapterView, so the first argument is null. getAdapterPosition can
                // be RecyclerView.NO_POSITION while the row is being removed.
                mOnItemClickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
            }
        }
    }
}
