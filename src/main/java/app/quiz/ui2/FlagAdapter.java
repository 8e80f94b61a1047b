/*
 * Lists flags in a RecyclerView, each row showing a flag image and a name. Each string in dataSet
 * is an id that is looked up in one of two ways. When the constructor got a non-empty region, it
 * is treated as a province of that region through RegionProvinces; otherwise it is treated as a
 * country through AvatarSource. bind fills the row, picks the image scaling, loads the image with
 * Glide and attaches a TouchFeedbackListener. On release, that listener reports the row position
 * to the callback set with setOnSelected.
 */
package app.quiz.ui2;

import app.quiz.AvatarSource;
import app.quiz.RegionProvinces;

import app.util.AppUtils;
import app.util.TypefaceCache;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FlagAdapter extends RecyclerView.Adapter {
   /**
    * Receives the tapped position as a boxed Integer; while it is null, taps are ignored.
    */
   private Function1 listener;
   private final Context context;
   private final String[] dataSet;
   private final String region;
   private final AvatarSource nameResolver;

   public final void setOnSelected(Function1 onSelected) {
      this.listener = onSelected;
   }

   @Override
   public int getItemCount() {
      return this.dataSet.length;
   }

   public void bind(final FlagViewHolder viewHolder, int position) {
      String flagId = this.dataSet[position];
      AppUtils utils = AppUtils.INSTANCE;
      String name;
      Uri uri;
      if (utils.isNonEmpty(this.region)) {
         RegionProvinces provinces = RegionProvinces.instance;
         name = provinces.getProvinceName(this.region, flagId, true);
         uri = provinces.getFlagUri(this.region, flagId);
      } else {
         name = this.nameResolver.getCountryName(flagId);
         uri = AvatarSource.Companion.getFlagUri(flagId);
      }

      // An empty id shows a blank name, whatever the lookup returned for it.
      if ("".equals(flagId)) {
         name = "";
      }

      viewHolder.getNameView().setText(name);
      viewHolder.getNameView().setTextColor(-12303292);
      ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
      // Flags are normally cropped to fill the view, while FIT_CENTER keeps the whole image
      // visible. In province mode every flag of the "CH" region uses FIT_CENTER; in country mode
      // only the ids "CH", "NP" and "VA" do.
      if (utils.isNonEmpty(this.region) && "CH".equals(this.region)) {
         scaleType = ImageView.ScaleType.FIT_CENTER;
      } else if (!utils.isNonEmpty(this.region)) {
         // The switch on hashCode narrows the candidates and equals confirms the match, so another
         // id with a colliding hash keeps CENTER_CROP.
         switch(flagId.hashCode()) {
         case 2149:
            if (flagId.equals("CH")) {
               scaleType = ImageView.ScaleType.FIT_CENTER;
            }
            break;
         case 2498:
            if (flagId.equals("NP")) {
               scaleType = ImageView.ScaleType.FIT_CENTER;
            }
            break;
         case 2731:
            if (flagId.equals("VA")) {
               scaleType = ImageView.ScaleType.FIT_CENTER;
            }
         }
      }

      viewHolder.getFlagView().setScaleType(scaleType);
      Glide.with(this.context).load(uri).into(viewHolder.getFlagView());
      // Clears any background left on a recycled row; this matches the normal background id 0 that
      // the touch listener restores on release.
      viewHolder.itemView.setBackgroundResource(0);
      // Wraps the row position in the Function1 that TouchFeedbackListener calls on release; the
      // tag argument it receives is ignored.
      final class ClickHandler extends Lambda implements Function1 {
         ClickHandler() {
            super(1);
         }

         @Override
         public Object invoke(Object it) {
            this.handleClick(it);
            return Unit.INSTANCE;
         }

         public final void handleClick(Object it) {
            // Uses the position captured when this row was bound.
            FlagAdapter.this.onItemClick(position);
         }
      }

      // The listener switches between no background (id 0) and the given resource while the row is
      // pressed, and it calls ClickHandler only for a release inside the slop area.
      viewHolder.itemView.setOnTouchListener(new TouchFeedbackListener(new ClickHandler(), 0, 2131034265));
   }

   private final void onItemClick(int position) {
      AppUtils.INSTANCE.logDebug("dfd ON CLICKX ITEM: " + position);
      Function1 callback = this.listener;
      if (callback != null) {
         callback.invoke(position);
      }

   }

   @Override
   public FlagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
      // The row is inflated without attaching it to the parent, because RecyclerView attaches it
      // itself.
      View view = inflater.inflate(2131427403, viewGroup, false);
      return new FlagViewHolder(view);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bind((FlagViewHolder)holder, position);
   }

   public FlagAdapter(Context ctx, String[] dataSet, String regionForProvince) {
      super();
      this.context = ctx;
      this.dataSet = dataSet;
      this.region = regionForProvince;
      // A single AvatarSource is created per adapter and reused for every country name lookup in
      // bind.
      this.nameResolver = new AvatarSource(ctx);
   }

   public static final class FlagViewHolder extends RecyclerView.ViewHolder {
      private final ImageView flagView;
      private final TextView nameView;
      private final Typeface typeface;

      /**
       * Finds the name and flag views once per holder, so that rebinding does not search the
       * layout again; the medium typeface comes from a shared cache.
       */
      public FlagViewHolder(View view) {
         super(view);
         TypefaceCache cache = TypefaceCache.INSTANCE;
         Context context = view.getContext();
         this.typeface = cache.getRobotoMedium(context);
         // R.id.txtCountry
         View child = view.findViewById(2131231444);
         this.nameView = (TextView)child;
         // R.id.imgFlag
         child = view.findViewById(2131231032);
         this.flagView = (ImageView)child;
         this.nameView.setTypeface(this.typeface);
      }

      public final ImageView getFlagView() {
         return this.flagView;
      }

      public final TextView getNameView() {
         return this.nameView;
      }
   }
}
