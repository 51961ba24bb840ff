/*
 * Shows a book's comments in a RecyclerView, one CustomUiCommentItem row per ModelComment. The
 * adapter keeps no copy: the list that getModelComments returns is the one it binds, so a caller
 * fills or clears it there and then notifies the adapter.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import buqu.radyalabs.buqucore.model.apiresponse.ModelComment;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a book, one CustomUiCommentItem each.
 */
public class AdapterShowComment extends RecyclerView.Adapter<AdapterShowComment.ViewHolder> {

    private Context context;
    private List<ModelComment> modelComments = new ArrayList<>();

    public AdapterShowComment(Context context) {
        this.context = context;
    }

    /**
     * This is the live backing list, not a copy, and changes show only after a notify call.
     */
    public List<ModelComment> getModelComments() {
        return modelComments;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomUiCommentItem uiComment;

        public ViewHolder(CustomUiCommentItem v) {
            super(v);
            uiComment = v;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The one-argument constructor is the one that gives the row its font context.
        return new ViewHolder(new CustomUiCommentItem(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.uiComment.setContent(modelComments.get(position));
    }

    @Override
    public int getItemCount() {
        return modelComments.size();
    }
}
