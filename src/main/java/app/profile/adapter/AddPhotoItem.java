/*
 * List entry of view type 2. When bound, it hands the row a ClickableItem that wraps an
 * AddPhotoClickHandler for the shared view model.
 */
package app.profile.adapter;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;

import app.core2.Triple;

import kotlin.jvm.internal.Intrinsics;

public final class AddPhotoItem extends ListItemBase {
    public final ProfileEditViewModel viewModel;
    public final int viewType = 2;
    @Override
    public int getItemViewType() { return viewType; }

    public AddPhotoItem(ProfileEditViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void bind(BindingHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ClickableItem item = new ClickableItem(new AddPhotoClickHandler(this.viewModel));
        // 24 is the data binding variable id of the item model
        holder.bindVariable(24, item);
    }
    @Override
    public Triple<Integer, String, String> getItemInfo() {
        // Returns null where SectionItem returns its header triple, so this entry carries no
        // header data.
        return null;
    }


}
