/*
 * Shows receipt bitmaps in a RecyclerView and lets the user remove one. The adapter works on the
 * list the host passes in, so a removal here takes the bitmap out of the host's list before the
 * host's listener hears the index. Row views come from list_item_receipt, and each bind attaches a
 * fresh click handler to the remove icon, replacing the one from the last bind.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallador.caresnet.R;

import java.util.List;

/**
 * Horizontal list of receipt thumbnails; the remove icon drops a thumbnail and tells the host its index.
 */
public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder> {

    /**
     * Called after the bitmap is already gone from the shared list, with the index it had.
     */
    public interface ReceiptRemoveListener {
        void onReceiptRemoved(int position);
    }

    private final Context context;
    /**
     * The host's own list, changed in place, so the host and the adapter always agree.
     */
    private final List<Bitmap> thumbnails;
    /**
     * May be null; removal then still happens, just without a report.
     */
    private final ReceiptRemoveListener listener;

    public ReceiptAdapter(Context context, List<Bitmap> thumbnails, ReceiptRemoveListener listener) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.listener = listener;
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_receipt, parent, false);
        return new ReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReceiptViewHolder holder, int position) {
        holder.thumbnailView.setImageBitmap(thumbnails.get(position));
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so earlier removals are taken into account.
                int index = holder.getAdapterPosition();
                // NO_POSITION means the holder is no longer tied to a row, as happens once its own
                // removal has been notified, so a second quick tap is ignored.
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                thumbnails.remove(index);
                // Tells RecyclerView which row went, so later rows move back one position; the
                // list must already be changed when this is called.
                notifyItemRemoved(index);
                if (listener != null) {
                    listener.onReceiptRemoved(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    static class ReceiptViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;
        final ImageView removeView;

        ReceiptViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.receipt_thumbnail);
            removeView = itemView.findViewById(R.id.receipt_remove);
        }
    }
}
