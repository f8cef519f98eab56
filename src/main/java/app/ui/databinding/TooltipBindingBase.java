/*
 * Holds the card, three icons, title and message views of the tooltip layout and inflates
 * R.layout.tooltip through the default binding component; the views are passed to the constructor.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

public abstract class TooltipBindingBase extends ViewDataBinding {

   public final CardView tooltipCard;
   public final ImageView firstIcon;
   public final ImageView secondIcon;
   public final ImageView thirdIcon;
   public final TextView titleText;
   public final TextView messageText;

   /**
    * index2 goes to ViewDataBinding as the number of observed fields.
    */
   public TooltipBindingBase(Object obj, View root, int index2,
      CardView tooltipCard, ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon, TextView titleText, TextView messageText
       ) {
      super(obj, root, index2);
      this.tooltipCard = tooltipCard;
      this.firstIcon = firstIcon;
      this.secondIcon = secondIcon;
      this.thirdIcon = thirdIcon;
      this.titleText = titleText;
      this.messageText = messageText;
   }
   /**
    * When attachToRoot is true the inflated view is added to root; otherwise root only provides
    * layout parameters and the caller attaches the view.
    */
   public static TooltipBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return (TooltipBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.tooltip, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }
}
