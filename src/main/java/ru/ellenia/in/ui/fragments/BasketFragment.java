/*
 * Shows the shopping basket held by the host BasketActivity and keeps it in sync with the server.
 * On start it sends two HTTP requests through one Volley queue, for the client's bonus balance and
 * for shop settings. It also starts a shop refresh and a BasketTask that reloads item data for
 * every basket entry. setItemsResponse takes the reloaded items, drops entries the server no
 * longer returns, warns when the total changed since onStart, and rebuilds the rows through
 * updateView. Each row's count field and its plus, minus and close buttons change the activity's
 * BasketData, save it to preferences and refresh the labels. The order button checks authorisation
 * and the minimal order sum before opening the activity's info screen.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.ellenia.in.net.agregateInfo.AgregateInfoResponse;
import ru.ellenia.in.net.basket.BasketReceiver;
import ru.ellenia.in.net.basket.BasketResponse;
import ru.ellenia.in.net.basket.BasketTask;
import ru.ellenia.in.net.basket.UpdateShopReceiver;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.metrics.BasketMetricsTask;
import ru.ellenia.in.net.shop.ShopTask;
import ru.ellenia.in.other.BackEditText;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.other.Preferences;
import ru.ellenia.in.other.ShopSidProvider;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.EditTextValueFilter;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenImageView;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.AlrafenUtils;

/**
 * Reads and writes basket, shop response and colour state in the host activity instead of owning
 * copies, so every change goes through activity.getBasketData() and saveBasketToPreferences().
 */
public class BasketFragment extends BaseFragment {
	
	/**
	 * Volley tag on the bonus-balance request, so onStop can cancel just that request.
	 */
	public static final String REQUEST_BONUS = "bonus";
	
	/**
	 * Volley tag on the shop-settings request, cancelled in onStop like REQUEST_BONUS.
	 */
	public static final String REQUEST_AGREGATE_INFO = "agregate_info";
		
	/**
	 * Set in onCreate by casting getActivity(), so the fragment only works inside a
	 * BasketActivity.
	 */
	BasketActivity activity;
	
	private TextView tv_basket;
		
	private ShopSidProvider shopSidProvider;
	
	private BasketMetricsTask bmTask;
	
	private FrameLayout sendOrderFrameLayout;
	
	private LinearLayout sendOrderLinearLayout;
	
	private TextView sendOrderTextView;
	
	/**
	 * Total price string saved in onStart before the item refresh; setItemsResponse compares it
	 * with the refreshed total to decide whether to warn about a price change.
	 */
	private String oldPrice;
	
	/**
	 * Stays -1 until a bonus response with a points count arrives; it is passed on as is to
	 * showInfoFragment, so the next screen can get -1.
	 */
	private int myBonusCount = -1;
	
	/**
	 * Registered-user flag read once in onCreate; combined with needAuth in checkNeedAuth.
	 */
	private boolean isAuth;
	
	/**
	 * Filled from the settings response; when the response lacks the field, the previous value is
	 * kept.
	 */
	private boolean disableInputCart;
	
	/**
	 * Whether the shop requires authorisation; false until the settings response says otherwise.
	 */
	private boolean needAuth;
	
	/**
	 * Created lazily by whichever request method runs first and shared by both; onStop stops it
	 * and sets it back to null.
	 */
	private RequestQueue queue;
	
	private JsonObjectRequest stringRequest;
	
	private JsonObjectRequest infoRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = (BasketActivity)getActivity();								
		
		Preferences pref = new Preferences(activity, null);
		boolean needClearBasket = pref.getNeedClearBasket();
		// The basket is replaced with an empty one when the activity has none or a clear was
		// requested; the flag is reset first, so the clear happens once.
		if (activity.getBasketData() == null || needClearBasket) {
			pref.setNeedClearBasket(false);
			activity.setBasketData(new BasketData());
			activity.saveBasketToPreferences();
		}
		            
		// Uses a different Preferences class from the one above, so the fully qualified name
		// avoids the clash.
		isAuth = new ru.alrafen.autogeo.other.Preferences(activity, null).getRegUser();
		
		// The host activity also supplies the shop sid used by startRefreshInfo.
		shopSidProvider = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basket, null);
		if (view != null) {
			tv_basket = (TextView)view.findViewById(R.id.tv_basket);
			sendOrderFrameLayout = (FrameLayout)view.findViewById(R.id.sendOrderFrameLayout);
			sendOrderLinearLayout = (LinearLayout)view.findViewById(R.id.sendOrderLinearLayout);
			sendOrderTextView = (TextView)view.findViewById(R.id.sendOrderTextView);
			// "Send order" button: highlight on press, then check auth and minimal order sum before going on
			sendOrderTextView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						((FrameLayout)v.getParent()).setBackgroundColor(activity.getSelectColor());
						v.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP: {
						cancelMetricsTask();
						
						((FrameLayout)v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
						v.invalidate();
						
						// The total is parsed as a double and truncated, so "1499.99" becomes
						// 1499; with a minimal order of 1500 the error dialog is shown.
						int totalPrice = (int)Double.parseDouble(activity.getBasketData().getTotalPrice());
						
						// The auth check comes first, so an unauthorised user never sees the
						// minimal-sum error.
						if (checkNeedAuth()) {
							showNeedAuthAlert();
						} else {
							if (totalPrice < activity.getShopResponse().getInfo().getParams().getMinimal_order()) {
		
								new AlertDialog.Builder(activity).
									setTitle(R.string.error).
									setMessage(String.format(getString(R.string.summ_cannot_be_less_than_d_s), activity.getShopResponse().getInfo().getParams().getMinimal_order(), activity._getCurrentCurrency())).
									setPositiveButton(android.R.string.ok, null).
									create().
									show();
							} else {
								// myBonusCount may still be -1 here if the bonus response has not
								// arrived or had no points field.
								activity.showInfoFragment(disableInputCart, myBonusCount);
							}
						}
						break;
					}
				}
					
					// Returning true consumes every touch, so only this listener reacts to presses
					// on the order text.
					return true;
				}
			});
		}
		return view;
	}
	
	public void onStart() {
		super.onStart();
		
		// getAgregateInfo disables the order button until its response or error arrives; both
		// calls add to the same lazily created queue.
		getAgregateInfo();
		getMyBonusCount();
		
		startRefreshInfo(new UpdateShopReceiver<BaseFragment>(activity, null));
		
		activity.setUnderlineTextView(tv_basket);
		// Taken before startUpdateItems, so the snapshot reflects the saved prices rather than the
		// refreshed ones.
		oldPrice = activity.getBasketData().getTotalPrice();
		
		startUpdateItems();				
		activity.updateActionBar(false, false, false, false, false, true, false, true);
      	System.gc();
	}
	
	private void startUpdateItems() {
		List<BasketData.GoodItem> favoriteItems = activity.getBasketData().getGoodItems();
		
		BasketReceiver receiver = new BasketReceiver<BasketFragment>(getActivity());
		receiver.setFragment(this);
		// The task is given the basket's current item list and a loading string resource; the
		// receiver holds this fragment so results can reach it.
		BasketTask popularTask = new BasketTask(getActivity(), receiver, favoriteItems, R.string.loading);
		popularTask.execute();
	}
	
	public void onStop() {
		super.onStop();
		// Pending bonus and settings requests are cancelled so their listeners do not run after
		// the fragment stops, and the queue's threads end; the next start makes a new queue.
		if (queue != null) {
			queue.cancelAll(REQUEST_BONUS);		
			queue.cancelAll(REQUEST_AGREGATE_INFO);
			queue.stop();
			queue = null;
		}
		// Leaves the button enabled in case onStop ran while the settings request was pending; the
		// next onStart disables it again.
		sendOrderTextView.setEnabled(true);
	}
	
	/**
	 * Rebuilds the whole basket list from BasketData on every call; it runs after item refresh and
	 * after a row is removed.
	 */
	private void updateView() {
		if (getView() != null) {
			getView().requestFocus();
			Preferences pref = new Preferences(activity, null);
			boolean needClearBasket = pref.getNeedClearBasket();
			// An empty basket is also replaced and saved, then only the empty-basket layout is
			// shown.
			if (activity.getBasketData().getGoodItems().size() == 0 || needClearBasket) {
				pref.setNeedClearBasket(false);
				activity.setBasketData(new BasketData());
				activity.saveBasketToPreferences();
				getView().findViewById(R.id.emptyBasketLinearLayout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.basketLinearLayout).setVisibility(View.GONE);
			} else {			
				getView().findViewById(R.id.emptyBasketLinearLayout).setVisibility(View.GONE);
				getView().findViewById(R.id.basketLinearLayout).setVisibility(View.VISIBLE);
			}
			FrameLayout frameLayout = (FrameLayout)getView().findViewById(R.id.sendOrderFrameLayout);
			// A clickable frame with an empty listener swallows clicks, so they do not reach views
			// underneath it.
			frameLayout.setClickable(true);
			frameLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
									
			final TextView tv_total_price = (TextView)getView().findViewById(R.id.tv_total_price);
			final TextView tv_total_points = (TextView)getView().findViewById(R.id.tv_total_points);
			// When the shop setting is 1, every price label shows the "by request" text instead of
			// a sum.
			if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
				tv_total_price.setText(activity.getString(R.string.by_request));
			} else {
				tv_total_price.setText(activity.getPriceString(activity.getBasketData().getTotalPrice()));
			}
			tv_total_price.setTextColor(activity.getSelectColor());
			tv_total_points.setTextColor(activity.getSelectColor());
			// The points label is hidden only when the total points string is exactly "0".
			if (!activity.getBasketData().getTotalPoints().equals("0")) {
				tv_total_points.setText(activity.getBasketData().getTotalPoints() + " " + activity.getString(R.string.points));
				tv_total_points.setVisibility(View.VISIBLE);
			} else {
				tv_total_points.setVisibility(View.GONE);
			}
			final TextView tv_total_count = (TextView)getView().findViewById(R.id.tv_total_count);
			tv_total_count.setText(activity.getBasketData().getTotalCount());
			tv_total_count.setTextColor(activity.getSelectColor());
			tv_total_points.setTextColor(activity.getSelectColor());
			
			LinearLayout layoutBasket = (LinearLayout)getView().findViewById(R.id.ll_basket);
			// Old rows are removed first, so repeated calls do not duplicate rows.
			layoutBasket.removeAllViews();
			final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int count = 0; count < activity.getBasketData().getGoodItems().size(); count++) {
				View view = inflater.inflate(R.layout.basket_item, null);
				final BasketData.GoodItem item = activity.getBasketData().getGoodItems().get(count);
				// Buttons carry the good id as a tag; their handlers look the item up again by
				// that id, so they always act on the basket's current entry.
				view.findViewById(R.id.iv_plus).setTag(item.getGoodId());
				view.findViewById(R.id.iv_minus).setTag(item.getGoodId());
				view.findViewById(R.id.iv_close).setTag(item.getGoodId());
				
				final boolean isUseDiscountPrice = item.getItem().getDiscount_price() != null;
				
				// The discount price wins when present: with price "200" and discount "150", 150.0
				// is used for row totals.
				final float price = isUseDiscountPrice ? Float.parseFloat(item.getItem().getDiscount_price()) : Float.parseFloat(item.getItem().getPrice());
				
				final TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
				
				final TextView priceCountTextView = (TextView)view.findViewById(R.id.tv_price_count);
				
				final BackEditText countTextView = (BackEditText)view.findViewById(R.id.tv_count);
				// Limits typed values to 0..Integer.MAX_VALUE; recalculateCount then treats 0 as
				// 1.
				countTextView.setFilters(new InputFilter[] {new EditTextValueFilter(0, Integer.MAX_VALUE)});
				// recalculateCount and the focus and key handlers find the basket item through
				// this tag.
				countTextView.setTag(item.getGoodId());
				
				final TextView price2TextView = (TextView)view.findViewById(R.id.tv_price2);
				final TextView discountPriceTextView = (TextView)view.findViewById(R.id.tv_discount_price);
				final AlrafenImageView iv_good = (AlrafenImageView)view.findViewById(R.id.iv_good);
				
				tv_title.setText(item.getItem().getName());
																
				if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
					priceCountTextView.setText(activity.getString(R.string.by_request));
				} else {
					if (item.getItem().getIs_loyalty_product() != 1) {
						// For example, count 3 at 150.0 gives "450.0", which getPriceString
						// formats.
						priceCountTextView.setText(activity.getPriceString("" + item.getCount() * price));
					} else {
						// Loyalty items show points cut to an int: 3 × 33.5 = 100.5 shows as 100.
						priceCountTextView.setText(((int)(item.getCount() * price)) + " " + activity.getString(R.string.points));
					}
				}
				countTextView.setText("" + item.getCount());
				countTextView.setTextColor(activity.getSelectColor());
				// Fires on every edit, including setText calls from the plus and minus handlers,
				// so those paths recalculate here as well.
				countTextView.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						recalculateCount(countTextView, priceCountTextView, tv_total_count, tv_total_price, tv_total_points);
					}
				});
				countTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// On losing focus the text is reset to the stored count, so a field left
						// empty or at 0 shows 1 again.
						if (!hasFocus) {
							recalculateCount(countTextView, priceCountTextView, tv_total_count, tv_total_price, tv_total_points);
							BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String)countTextView.getTag());
							if (item != null) {
								countTextView.setText(String.valueOf(item.getCount()));
							}
						}
					}
				});
				countTextView.setKeyImeChangeListener(new BackEditText.KeyImeChange() {
					
					@Override
					public void onKeyIme(int keyCode, KeyEvent event) {
						// Back pressed while the keyboard is up commits the typed value, like
						// losing focus does.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							recalculateCount(countTextView, priceCountTextView, tv_total_count, tv_total_price, tv_total_points);
							BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String)countTextView.getTag());
							if (item != null) {
								countTextView.setText(String.valueOf(item.getCount()));
								// Dropping focusability takes the cursor out of the field; the
								// touch listener below makes it focusable again on the next touch.
								countTextView.setFocusable(false);
							}
						}
					}
				});
				countTextView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returns false so the field's normal touch handling, such as showing the
						// keyboard, still runs.
						countTextView.setFocusableInTouchMode(true);
						
						return false;
					}
				});
				countTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean result = false;
						
						// The Done action commits the value, hides the keyboard and leaves the
						// field.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							recalculateCount(countTextView, priceCountTextView, tv_total_count, tv_total_price, tv_total_points);
							BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String)countTextView.getTag());
							countTextView.setText(String.valueOf(item.getCount()));
							activity.hideKeyboard();
							countTextView.setFocusable(false);
							result = true;
						}
						
						return result;
					}
				});
				if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
					price2TextView.setText("");
					discountPriceTextView.setVisibility(View.GONE);
				} else if (isUseDiscountPrice) {
					price2TextView.setText(activity.getPriceString("" + Float.parseFloat(item.getItem().getPrice())));
					discountPriceTextView.setText(activity.getPriceString("" + Float.parseFloat(item.getItem().getDiscount_price())));
					price2TextView.setPaintFlags(price2TextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					if (item.getItem().getIs_loyalty_product() != 1) {
						price2TextView.setText(activity.getPriceString("" + price));
						discountPriceTextView.setVisibility(View.GONE);
						// The strike-through flag is removed only when it is set.
						if ((price2TextView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
							price2TextView.setPaintFlags(price2TextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
						}
					} else {
						// Loyalty items show the raw price string followed by the points label.
						price2TextView.setText(item.getItem().getPrice() + " " + activity.getString(R.string.points));
						discountPriceTextView.setVisibility(View.GONE);
					}
				}
				// Only the first photo's thumbnail is used; a file already on disk is decoded at
				// once, otherwise startImageTask loads it.
				if (item.getItem().getPhotos().length > 0) {
					File imgFile = new  File(activity.urlToFullImagePath(item.getItem().getPhotos()[0].getThumbnail_url()));
				    if (!imgFile.exists()) {
				    	startImageTask(iv_good, item.getItem());
				    } else {					    
					    Bitmap myBitmap = BitmapFactory.decodeFile(activity.urlToFullImagePath(item.getItem().getPhotos()[0].getThumbnail_url()));
	
					    iv_good.setImageBitmap(myBitmap);					    
				    }
				}
				
				ImageView iv_plus = (ImageView)view.findViewById(R.id.iv_plus);
				// The white plus icon is tinted with the shop's select colour by multiplying.
				Drawable filteredDrawablePlus = DrawableUtils.getFilteredDrawable(R.drawable.plus1_white, activity.getSelectColor(), PorterDuff.Mode.MULTIPLY, activity);
						
				iv_plus.setImageDrawable(filteredDrawablePlus);
	           
		        iv_plus.setOnTouchListener(new View.OnTouchListener() {
		           public boolean onTouch(final View v, MotionEvent event) {
		               switch (event.getAction()) {
		                   case MotionEvent.ACTION_DOWN: {
		                	   
							  	// ACTION_DOWN only tints the background; the count changes on
							  	// ACTION_UP, and other actions are ignored.
							  	v.getBackground().setColorFilter(activity.getSelectColor(),PorterDuff.Mode.SRC_ATOP);
				                v.invalidate();
		                       break;
		                   }
		                   case MotionEvent.ACTION_UP: {
		                	   v.getBackground().clearColorFilter();
				               v.invalidate();
		                       BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String)v.getTag());
		                       
		                       // Each release adds one with no upper bound beyond int range.
		                       int cnt = item.getCount();
		                       cnt++;
		                       item.setCount(cnt);
		         
		                       activity.saveBasketToPreferences();
        	                   
		                       // This setText also fires the TextWatcher, which runs
		                       // recalculateCount before the explicit call below.
		                       countTextView.setText(String.valueOf(cnt)); 
		                       recalculateCount(countTextView, priceCountTextView, tv_total_count, tv_total_price, tv_total_points);
		                       
		                       break;
		                   }
		               }
		               
		               return true;
		           }
		        });
				
				ImageView iv_minus = (ImageView)view.findViewById(R.id.iv_minus);
				Drawable filteredDrawableMinus = DrawableUtils.getFilteredDrawable(R.drawable.minus1_white, activity.getSelectColor(), PorterDuff.Mode.MULTIPLY, activity);
						
				iv_minus.setImageDrawable(filteredDrawableMinus);
				 iv_minus.setOnTouchListener(new View.OnTouchListener() {
			           public boolean onTouch(final View v, MotionEvent event) {
			               switch (event.getAction()) {
			                   case MotionEvent.ACTION_DOWN: {					  	
							  		v.getBackground().setColorFilter(activity.getSelectColor(),PorterDuff.Mode.SRC_ATOP);
						            v.invalidate();
			                       break;
			                   }
			                   // The decrease is done only on release, after the press tint is
			                   // cleared.
			                   case MotionEvent.ACTION_UP: {
			                	   v.getBackground().clearColorFilter();
					               v.invalidate();
			                       BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String)v.getTag());
			                       
			                       int cnt = item.getCount();
			                       // the count never drops below one; removal is done with the close button
			                       if (cnt - 1 > 0) {
			                    	   cnt--;
			                    	   item.setCount(cnt);
					         
				                       countTextView.setText(String.valueOf(cnt));
				                       activity.saveBasketToPreferences();
				                       recalculateCount(countTextView, priceCountTextView, tv_total_count, tv_total_price, tv_total_points);
				                       
			                       }
			                       break;
			                   }
			               }
			               
			               return true;
			           }
			        });
				View iv_close = view.findViewById(R.id.iv_close);
				iv_close.setOnTouchListener(new View.OnTouchListener() {
			           public boolean onTouch(final View v, MotionEvent event) {
			               switch (event.getAction()) {
			                   case MotionEvent.ACTION_DOWN: {				                	 
				                	   ((ImageView)v).setColorFilter(activity.getSelectColor(),PorterDuff.Mode.SRC_ATOP);
					                   v.invalidate();
			                       break;
			                   }
			                   case MotionEvent.ACTION_UP: {
			                	   ((ImageView)v).clearColorFilter();
					               v.invalidate();
			                       // The good id comes from the view's tag set when the row was
			                       // built.
			                       String goodId = (String)v.getTag();
			                       BasketData.GoodItem item = activity.getBasketData().getGoodItemById(goodId);
			                       
			                       // The item is removed and saved before updateView rebuilds the
			                       // list; removing the last item switches to the empty-basket
			                       // layout.
			                       activity.getBasketData().removeItemById(goodId);
			                       activity.saveBasketToPreferences();
			                                           
			                       updateView();
			                       break;
			                   }
			               }
			               
			               return true;
			           }
			        });
				layoutBasket.addView(view);
			}
		}
	}
	
	/**
	 * Reads the typed count, stores it in the basket item, saves the basket, then refreshes the
	 * row sum and the basket totals. For example, text "4" at a price of 150.0 sets count 4 and
	 * the row shows 600.0; the total count label is refreshed in every case.
	 */
	private void recalculateCount(EditText countTextView, TextView priceCountTextView, TextView tv_total_count, TextView tv_total_price, TextView totalPoints) {
		BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String)countTextView.getTag());
		if (item != null) {
			// an empty or zero count is treated as one
			int cnt = 1;
			if (!countTextView.getText().toString().isEmpty()) {
				// The input filter keeps the text numeric and non-negative, so this parse only
				// sees digits.
				cnt = Integer.valueOf(countTextView.getText().toString());
				if (cnt == 0) cnt = 1;
			}
			
	        final AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
    
	        item.setCount(cnt);
	        activity.saveBasketToPreferences();
	        
	        boolean isUseDiscountPrice = item.getItem().getDiscount_price() != null;
			// Chooses the price the same way as updateView, so row sums match those drawn when the
			// list was built.
			float price = isUseDiscountPrice ? Float.parseFloat(item.getItem().getDiscount_price()) : Float.parseFloat(item.getItem().getPrice());
								
			if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
				priceCountTextView.setText(activity.getString(R.string.by_request));
				tv_total_price.setText(activity.getString(R.string.by_request));
			} else {
				// Regular items refresh the total price label; loyalty items refresh the total
				// points label, hiding it when the total is "0".
				if (item.getItem().getIs_loyalty_product() != 1) {
					priceCountTextView.setText(activity.getPriceString("" + item.getCount() * price));
				    tv_total_price.setText(activity.getPriceString(activity.getBasketData().getTotalPrice()));
				} else {
				    String _totalPoints = activity.getBasketData().getTotalPoints();
					priceCountTextView.setText(((int)(item.getCount() * price)) + " " + activity.getString(R.string.points));
				    if (!_totalPoints.equals("0")) {
				        totalPoints.setVisibility(View.VISIBLE);
				        totalPoints.setText(activity.getBasketData().getTotalPoints() + " " + activity.getString(R.string.points));
				    } else {
						totalPoints.setVisibility(View.GONE);
					}
				}
			}
			
			tv_total_count.setText(activity.getBasketData().getTotalCount());
		}
	}
	
	/**
	 * Called before sending an order and in onPause; cancels with interruption only when a task
	 * exists.
	 */
	private void cancelMetricsTask() {
		if (bmTask != null) {
			bmTask.cancel(true);
		}
	}
	
	private void setOnClickListener(View v) {
	}
		
	/**
	 * Looks up iv_good from the fragment's root view, which gives the first matching view in the
	 * list.
	 */
	public void updateImage(final String filename) {		
	    Bitmap myBitmap = BitmapFactory.decodeFile(filename);
		ImageView iv_good = (ImageView)getView().findViewById(R.id.iv_good);
	    
		iv_good.setImageBitmap(myBitmap);
	}
	
	@Override
	public void loadImage(final int position, final String url, final AlrafenImageView iv, boolean isMatchParent) {
		// The string "false" in place of a URL means there is no image, and nothing is loaded.
		if (!url.equalsIgnoreCase("false")) {
			iv.setImageUrl(url);

			final String filename = activity.urlToFullImagePath(url);
	        AppLog.d("shopapp", "loadImage " + position + " " + filename);
			File imgFile = new  File(filename);
		    // A file already on disk is decoded into the activity's image cache under its full
		    // path before the view redraws from it; otherwise an image task fetches it.
		    if (imgFile.exists()){	    
		    	activity.getImageCache().put(filename, BitmapFactory.decodeFile(imgFile.toString()));
			   
		    	iv.updateImage();
		    	
		    	if (iv.isSlider()) {
		    		iv.updateSliderLayoutParams();
		    	}
		    	
		    } else {
		    	executeImageTask(activity, position, R.string.loading, url, iv, isMatchParent);
		    }
		}
	}
	/**
	 * Receives the refreshed item data for the basket. A null response skips the merge, but the
	 * price check and updateView still run.
	 */
	public void setItemsResponse(final BasketResponse response) {
		if (response != null) {
			// Ids are collected first and removed after the loop, so the basket list is not
			// changed while being iterated.
			List<String> removeIds = new ArrayList<String>();
			for (BasketData.GoodItem item : activity.getBasketData().getGoodItems()) {
				ItemsResponse.Item _item = getItemByGoodItem(response, item);
				if (_item == null) {
					removeIds.add(item.getGoodId());
				} else {
					BasketData.GoodItem oldItem = activity.getBasketData().getGoodItemById(item.getGoodId());
					// Replaces the stored item details with the server's, so later totals use the
					// current prices.
					oldItem.setItem(_item);
				}
			}
			
			for (String id : removeIds) {
				activity.getBasketData().removeItemById(id);
			}
		}
		
		// Compares totals as strings: "1000.0" against "1200.0" shows the warning and saves the
		// updated basket; an equal total saves nothing here.
		if (!oldPrice.equals(activity.getBasketData().getTotalPrice())) {
			AlrafenUtils.showMessage(getActivity(), getResources().getString(R.string.price_is_change), R.string.attention, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			activity.saveBasketToPreferences();
		}
		 
		updateView();
	}
	
	/**
	 * Linear search by case-insensitive id; the first match wins and null means the server no
	 * longer lists the item.
	 */
	private ItemsResponse.Item getItemByGoodItem(final BasketResponse response, final BasketData.GoodItem item) {
		ItemsResponse.Item result = null;
		
		for (ItemsResponse.Item _item : response.getItems()) {
			if (item.getGoodId().equalsIgnoreCase(_item.getId())) {
				result = _item;
				break;
			}
		}
		
		return result;
	}
	
	private void getMyBonusCount() {
		// Shares the queue with getAgregateInfo, whichever of the two runs first creates it.
		if (queue == null) queue = Volley.newRequestQueue(getActivity());
		// The request carries the shared model's stamp as a query parameter.
		stringRequest = new JsonObjectRequest(Request.Method.GET, "https://shop-api.example/api/client_settings?stamp=" + AlrafenModel.getInstance().stamp, null, new Response.Listener<JSONObject>() {
		    @Override				
		    public void onResponse(JSONObject response) {
		    	
		    	if (response != null) {
		    		try {
		    			// A points count updates myBonusCount; otherwise a server "message" is
		    			// shown as a toast, and JSON errors are only printed.
		    			if (response.has("loyalty_client_points_count")) {
		    				myBonusCount = response.getInt("loyalty_client_points_count");
		    			} else if (response.has("message")) {
		    				Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
		    			}
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    	}
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		        // Skipped when the fragment is no longer attached, since a toast needs a context.
		        if (getActivity() != null) {
		        	Toast.makeText(getActivity(), getString(R.string.error_bonus_amount), Toast.LENGTH_SHORT).show();
		        }
		    }
		});

		stringRequest.setTag(REQUEST_BONUS);
		queue.add(stringRequest);		
	}
	
	private void getAgregateInfo() {		
		// the order button stays disabled until the settings are loaded
		sendOrderTextView.setEnabled(false);
		
		if (queue == null) queue = Volley.newRequestQueue(getActivity());
		// The response is mapped with Gson onto AgregateInfoResponse to read the cart settings.
		infoRequest = new JsonObjectRequest(Request.Method.GET, "https://shop-api.example/api/agregate_info?owner=test", null, new Response.Listener<JSONObject>() {
		    @Override				
		    public void onResponse(JSONObject response) {
		    	try {
			    	if (response != null) {
		    			try {
		    				Gson gson = new Gson();
		    				AgregateInfoResponse agregate_response = gson.fromJson(response.toString(), AgregateInfoResponse.class);
		    				Boolean disableAddressInput = agregate_response.getParams().getSettings().getDisableAddressInputInCart();
		    				Boolean requestAuth = agregate_response.getParams().getSettings().getChbRequestAuth();
		    				// A null field keeps the previous flag value rather than resetting it.
		    				disableInputCart = disableAddressInput == null ? disableInputCart : disableAddressInput;
		    				needAuth = requestAuth == null ? needAuth : requestAuth;
		    				// The auth alert is shown as soon as settings arrive, not only when
		    				// the order button is pressed.
		    				if (checkNeedAuth()) {
		    					showNeedAuthAlert();
		    				}
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}	    			
			    	}
		    	} finally {
		    		sendOrderTextView.setEnabled(true);
		    	}
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		        if (getActivity() != null) {
		        	sendOrderTextView.setEnabled(true);
		        	Toast.makeText(getActivity(), getString(R.string.error_unknow), Toast.LENGTH_SHORT).show();
		        }
		    }
		});
		
		infoRequest.setTag(REQUEST_AGREGATE_INFO);
		queue.add(infoRequest);	
	}		
	
	/**
	 * True only when the shop requires authorisation and the user is not registered; before
	 * settings arrive needAuth is false, so this is false.
	 */
	private boolean checkNeedAuth() {
		return needAuth && !isAuth;
	}

	private void showNeedAuthAlert() {
		new AlertDialog.Builder(activity).
		setTitle(R.string.error).
		setMessage(getActivity().getString(R.string.need_auth)).
		setPositiveButton(android.R.string.ok, null).
		create().
		show();
	}
	
	/**
	 * Runs only while attached to an activity; passes the shop sid, shop id and that shop's last
	 * update time to ShopTask.
	 */
	public void startRefreshInfo(CommonResultReceiver updateHelper) {
		if (getSherlockActivity() != null) {
		    ShopTask shopTask = new ShopTask(getSherlockActivity(), updateHelper, R.string.loading, shopSidProvider.getShopSidValue(), activity.getShopId(), activity.getPreferences().getLastUpdate(activity.getShopId()), false);
		    shopTask.execute();
		}
	}
	
	/**
	 * Cancels the metrics task when the fragment pauses, as the order button does before sending.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		cancelMetricsTask();
	}
}
