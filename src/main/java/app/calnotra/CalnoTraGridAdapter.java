/*
 * Feeds a RecyclerView one card per image resource, each inflated from grid_list and labelled with
 * a grid size. Binding pairs an image with the row and column counts at the same index. It also
 * attaches a CalnoTraPickListener carrying this adapter and the position, and that listener
 * reaches the host set on this adapter.
 */
package app.calnotra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornerex.R;
import com.dornerex.widgets.CornerTextView;

import app.core.logging.clicks.ClickLogger;

public class CalnoTraGridAdapter extends RecyclerView.Adapter
{
    public interface CalnoTraHost
    {
        void onItemSelected(int position);
    }

    public int[] images;
    /**
     * Column counts per position, read with rows at the same index when each label is built.
     */
    public int[] columns = { 3, 2, 1, 2, 1 };
    public int[] rows = { 3, 3, 3, 2, 2 };
    public CalnoTraHost host;

    public CalnoTraGridAdapter(int[] images)
    {
        this.images = images;
    }

    public class CalnoTraGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView imageView;
        public CornerTextView sizeLabel;

        public CalnoTraGridViewHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.icon);
            sizeLabel = itemView.findViewById(R.id.size);
        }

        @Override
        public void onClick(View v)
        {
            ClickLogger.log("ViewHolderonClick: ", v, "ViewHolder");
        }
    }

    @Override
    public int getItemCount()
    {
        return images.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        CalnoTraGridViewHolder calnoTraGridViewHolder = (CalnoTraGridViewHolder) holder;
        // For position 1 this gives rows[1] 3 and columns[1] 2, so the label reads "3 x 2".
        calnoTraGridViewHolder.sizeLabel.setText(rows[position] + " x " + columns[position]);
        calnoTraGridViewHolder.imageView.setImageResource(images[position]);
        // A new listener on each bind ties the click to the position this recycled view now shows.
        calnoTraGridViewHolder.itemView.setOnClickListener(new CalnoTraPickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup aViewGroup, int i)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(aViewGroup.getContext());
        // Passing false applies the parent's layout params but leaves attaching the view to
        // RecyclerView.
        View listItem = layoutInflater.inflate(R.layout.grid_list, aViewGroup, false);
        CalnoTraGridViewHolder calnoTraGridViewHolder = new CalnoTraGridViewHolder(listItem);
        return calnoTraGridViewHolder;
    }
}
