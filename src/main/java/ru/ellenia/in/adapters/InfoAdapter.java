/*
 * Turns an array of order templates into the rows of an editable order form, one row per template,
 * choosing each row's layout and behaviour from the template's id and type. Each row gets a holder
 * that reads the row's saved value from the shared param handler by template id, shows it, and
 * reports every edit back through handleParam under the same id, with null meaning the field is
 * cleared. Text rows report strings, date and time rows report formatted strings, and list and
 * price rows report the chosen param object. Spinner rows use the nested SpinnerArrayAdapter,
 * which keeps the template title as a trailing extra entry shown as a hint.
 */
package ru.ellenia.in.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.ellenia.in.ui.fragments.PointsFragment;
import ru.alrafen.autogeo.R;
import ru.alrafen.autogeo.other.AlrafenModel;
import ru.alrafen.autogeo.other.AlrafenUtils;
import ru.alrafen.autogeo.ui.MapActivity;

/**
 * Rows are built fresh on every getView call. Holders are not kept in view tags; each one stays
 * alive only through the listeners it registers on its row.
 */
public class InfoAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Shared by every holder. getValue(id) supplies the stored value for a row, and
     * handleParam(id, value) receives edits keyed by the same template id.
     */
    private InfoFragment.ParamHandler handler;
    /**
     * May be null, which makes the list empty. The array order is the row order.
     */
    private ShopResponse.ShopInfo.OrderTemplate[] templates;
    /**
     * Used for system services, dialogs, string lookups, price text, the points screen and the map
     * screen.
     */
    private BasketActivity activity;
    /**
     * Only read for the template with id 1. It is unboxed there, so it must not be null when such
     * a template is present.
     */
    private Boolean disableInputCart;

    public InfoAdapter(BasketActivity activity, ShopResponse.ShopInfo.OrderTemplate[] params, Boolean disableInputCart, InfoFragment.ParamHandler paramsHandler) {
        this.activity = activity;
        this.disableInputCart = disableInputCart;
        templates = params;
        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = paramsHandler;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows instead of throwing.
        return templates == null ? 0 : templates.length;
    }

    @Override
    public Object getItem(int position) {
        return templates[position];
    }

    @Override
    public long getItemId(int position) {
        // The template id doubles as the row id and is also the key used with the handler.
        return templates[position].getId();
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopResponse.ShopInfo.OrderTemplate orderTemplate = templates[position];
        BaseHolder baseHolder;
        View view = convertView;
        String type = orderTemplate.getType();
        // Id 1 is checked before the type, so that template always becomes an address row whatever
        // its type says.
        if(orderTemplate.getId() == 1){
            view = mInflater.inflate(R.layout.order_template_text, null);
            baseHolder = new AddressHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("text".equals(type)){
            view = mInflater.inflate(R.layout.order_template_text, null);
            baseHolder = new TextHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("number".equals(type) || "nums".equals(type)){
            view = mInflater.inflate(R.layout.order_template_text, null);
            baseHolder = new PhoneHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("email".equals(type)){
            view = mInflater.inflate(R.layout.order_template_text, null);
            baseHolder = new EmailHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("delimiter".equals(type)){
            view = mInflater.inflate(R.layout.order_template_delimiter, null);
        } else if("date".equals(type)){
            view = mInflater.inflate(R.layout.order_template_date, null);
            baseHolder = new DateHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("time".equals(type)){
            view = mInflater.inflate(R.layout.order_template_time, null);
            baseHolder = new TimeHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("list".equals(type)){
            view = mInflater.inflate(R.layout.order_template_list, null);
            baseHolder = new ListHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("price".equals(type)){
            view = mInflater.inflate(R.layout.order_template_list, null);
            baseHolder = new PriceHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("promo_code".equals(type)){
            view = mInflater.inflate(R.layout.order_template_text, null);
            baseHolder = new TextHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else if("apoints".equals(type)){
            // The points row opens a separate points picker instead of taking typed input.
            view = mInflater.inflate(R.layout.order_template_button, null);
            baseHolder = new ButtonHolder(handler);
            baseHolder.init(view, orderTemplate);
        } else{
            // Any unknown type becomes a bare label with the title, with no input and no handler
            // link.
            TextView textView = new TextView(activity);
            view = textView;
            textView.setText(orderTemplate.getTitle());
        }
        return view;
    }

    /**
     * Base for the row holders. init must get a view that contains the required marker, and
     * subclasses call it first before wiring their own widgets.
     */
    private class BaseHolder{
        protected final InfoFragment.ParamHandler handler;

        private BaseHolder(InfoFragment.ParamHandler handler) {
            this.handler = handler;
        }

        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate){
            // INVISIBLE rather than GONE, so the marker keeps its space whether shown or not.
            view.findViewById(R.id.required).setVisibility(orderTemplate.isRequired() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Address row: either a read-only link to the map or, if input is not disabled, a text field
     * that behaves like TextHolder.
     */
    private class AddressHolder extends BaseHolder {
        protected EditText address;

        private AddressHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            address = (EditText) view.findViewById(R.id.editText);
            address.setHint(orderTemplate.getTitle());
            // With input disabled, the field cannot be typed into or focused and acts as a button.
            if(orderTemplate.getId() == 1 && disableInputCart) {
                address.setKeyListener(null);
                address.setFocusable(false);
                // The text comes from the model's stored address, not from the handler, and
                // nothing is reported to the handler in this branch.
                address.setText(AlrafenModel.getInstance().getAddress());
                address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is filled again from the model only when the row is built
                        // anew.
                        activity.startActivity(new Intent(activity, MapActivity.class));
                    }
                });
            } else {
                // the saved address, as the text fields show theirs
                String value = (String) handler.getValue(orderTemplate.getId());
                address.setText(value);
                address.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An Enter typed as a newline ends editing: the keyboard is hidden and the
                        // newline removed. Replacing the text re-enters this watcher, which reports
                        // the cleaned text.
                        if (s.toString().indexOf("\n") != -1) {
                            InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(address.getWindowToken(), 0);
                            address.clearFocus();
                            address.setText(s.toString().replace("\n", ""));
                            return;
                        }
                        String value = s.toString();
                        // An emptied field is reported as null, not as an empty string, so the
                        // handler sees it as unset.
                        if(value != null && value.isEmpty()) value = null;
                        handler.handleParam(orderTemplate.getId(), value);
                    }
                });
                address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only a key event carrying Enter is consumed. An editor action with no
                        // event returns false and gets the default handling.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(address.getWindowToken(), 0);
                            address.clearFocus();
                            handled = true;
                        }
                        return handled;
                    }
                });
            }
        }
    }

    /**
     * Relies on the text field that TextHolder.init sets, so the super call must come first.
     */
    private class EmailHolder extends TextHolder {
        private EmailHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            // Applied after the saved text and listeners are in place; only the keyboard type
            // changes.
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * Same as TextHolder with a phone keypad; the value is still reported as a string.
     */
    private class PhoneHolder extends TextHolder {
        private PhoneHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            text.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Free-text row that mirrors every change to the handler as a string.
     */
    private class TextHolder extends BaseHolder {
        protected EditText text;

        private TextHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            text = (EditText) view.findViewById(R.id.editText);
            text.setHint(orderTemplate.getTitle());
            // The stored value must be a String or null, or this cast throws.
            String value = (String) handler.getValue(orderTemplate.getId());
            // Null leaves the field empty, so the title shows as the hint.
            if(value != null){
                text.setText(value);
            }
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same newline handling as the address field: Enter ends editing and the
                    // newline is stripped. setText triggers this watcher again, and that call
                    // reports the cleaned text.
                    if (s.toString().indexOf("\n") != -1) {
                        InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        text.clearFocus();
                        text.setText(s.toString().replace("\n", ""));
                        return;
                    }
                    String value = s.toString();
                    // Clearing the field reports null, matching how other rows report an unset
                    // value.
                    if(value != null && value.isEmpty()) value = null;
                    handler.handleParam(orderTemplate.getId(), value);
                }
            });
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only a key event carrying Enter is consumed, so the keyboard is hidden and
                    // focus dropped in that case alone.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        text.clearFocus();
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    /**
     * Date row. myYear, myMonth and myDay hold the date the picker opens on, with the month
     * zero-based as Calendar and DatePickerDialog both use.
     */
    private class DateHolder extends BaseHolder {
        protected TextView tv_date;
        int myYear ;
        int myMonth;
        int myDay ;
        ShopResponse.ShopInfo.OrderTemplate template;
        private ImageView clearImageView;

        private DateHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }
        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            template = orderTemplate;
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            // Today is the picker's default until a saved value replaces it.
            final Calendar calendar = Calendar.getInstance();
            myYear = calendar.get(Calendar.YEAR);
            myMonth = calendar.get(Calendar.MONTH);
            myDay = calendar.get(Calendar.DAY_OF_MONTH);
            tv_date.setHint(orderTemplate.getTitle());
            clearImageView = (ImageView) view.findViewById(R.id.clearImageView);
            clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clear button passes -1 for all three fields, which myCallBack treats as
                    // clearing the date.
                    myCallBack.onDateSet(null, -1, -1, -1);
                }
            });
            // Hidden until a value is shown, so there is nothing to clear on an empty row.
            clearImageView.setVisibility(View.GONE);
            String value = (String) handler.getValue(orderTemplate.getId());
            if (value != null){
                // Parsed with the same short format that myCallBack uses when saving, so a value
                // this row wrote reads back correctly.
                SimpleDateFormat dateFormat = new SimpleDateFormat(AlrafenUtils.ShortDateFormat);
                try {
                    Date date = dateFormat.parse(value);
                    long millis = date.getTime();
                    calendar.setTimeInMillis(millis);
                    myYear = calendar.get(Calendar.YEAR);
                    myMonth = calendar.get(Calendar.MONTH);
                    myDay = calendar.get(Calendar.DAY_OF_MONTH);
                    // The label reads as the title, a space, then the saved text.
                    tv_date.setText(orderTemplate.getTitle() + " " + value);
                    clearImageView.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            tv_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens on the last chosen date, or today if none.
                    DatePickerDialog dpd = new DatePickerDialog(activity, myCallBack, myYear, myMonth, myDay);
                    dpd.show();
                }
            });
        }

        DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the all -1 triple from the clear button lands here; a real picker never
                // sends it.
                if(year == -1 && monthOfYear == -1 && dayOfMonth == -1){
                    Calendar calendar = Calendar.getInstance();
                    myYear = calendar.get(Calendar.YEAR);
                    myMonth = calendar.get(Calendar.MONTH);
                    myDay = calendar.get(Calendar.DAY_OF_MONTH);
                    handler.handleParam(template.getId(), null);
                    tv_date.setText("");
                    clearImageView.setVisibility(View.GONE);
                }else {
                    // Kept so that reopening the picker starts on the chosen date.
                    myYear = year;
                    myMonth = monthOfYear;
                    myDay = dayOfMonth;
                    // The month index passes straight through: picking the third month arrives as
                    // 2 and is given to GregorianCalendar as 2.
                    GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                    // The same formatted string is reported to the handler and shown in the label.
                    handler.handleParam(template.getId(), AlrafenUtils.createDateString(calendar.getTime(), AlrafenUtils.ShortDateFormat));
                    tv_date.setText(template.getTitle() + " " + AlrafenUtils.createDateString(calendar.getTime(), AlrafenUtils.ShortDateFormat));
                    clearImageView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Time row, built like DateHolder but with hour and minute only.
     */
    private class TimeHolder extends BaseHolder {
        protected TextView tv_time;
        ShopResponse.ShopInfo.OrderTemplate template;
        int myHour = 0;
        int myMinute = 0;
        private ImageView clearImageView;

        private TimeHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }
        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            template = orderTemplate;
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            final Calendar calendar = Calendar.getInstance();
            myHour = calendar.get(Calendar.HOUR_OF_DAY);
            myMinute = calendar.get(Calendar.MINUTE);
            tv_time.setHint(orderTemplate.getTitle());
            clearImageView = (ImageView) view.findViewById(R.id.clearImageView);
            clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clear button passes -1 for both fields, which myCallBack treats as
                    // clearing the time.
                    myCallBack.onTimeSet(null, -1, -1);
                }
            });
            clearImageView.setVisibility(View.GONE);
            String value = (String) handler.getValue(orderTemplate.getId());
            if (value != null){
                // Parsed with the short time format that myCallBack uses when saving, so the
                // stored string reads back to hour and minute.
                SimpleDateFormat dateFormat = new SimpleDateFormat(AlrafenUtils.ShortTimeFormat);
                try {
                    Date date = dateFormat.parse(value);
                    long millis = date.getTime();
                    calendar.setTimeInMillis(millis);
                    myHour = calendar.get(Calendar.HOUR_OF_DAY);
                    myMinute = calendar.get(Calendar.MINUTE);
                    tv_time.setText(orderTemplate.getTitle() + " " + value);
                    clearImageView.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    // If parsing fails, the row stays empty and the picker starts at the current
                    // time.
                    e.printStackTrace();
                }
            }
            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last argument asks for a 24-hour picker.
                    TimePickerDialog tpd = new TimePickerDialog(activity, myCallBack, myHour, myMinute, true);
                    tpd.show();
                }
            });
        }

        TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the -1 pair from the clear button lands here; it resets the start time to
                // now and reports null.
                if(hourOfDay == -1 && minute == -1){
                    Calendar calendar = Calendar.getInstance();
                    myHour = calendar.get(Calendar.HOUR_OF_DAY);
                    myMinute = calendar.get(Calendar.MINUTE);
                    handler.handleParam(template.getId(), null);
                    tv_time.setText("");
                    clearImageView.setVisibility(View.GONE);
                }else {
                    clearImageView.setVisibility(View.VISIBLE);
                    myHour = hourOfDay;
                    myMinute = minute;
                    // Year, month and day are zero. Only the chosen hour and minute feed the time
                    // string; for example, 9 and 5 give a time of 09:05 in whatever pattern the
                    // short time format uses.
                    GregorianCalendar calendar = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
                    tv_time.setText(template.getTitle() + " " + AlrafenUtils.createDateString(calendar.getTime(), AlrafenUtils.ShortTimeFormat));
                    // The same string is shown in the label and reported to the handler.
                    handler.handleParam(template.getId(), AlrafenUtils.createDateString(calendar.getTime(), AlrafenUtils.ShortTimeFormat));
                }
            }
        };
    }

    /**
     * Drop-down row whose options are the template's params, plus the title as a trailing hint
     * entry.
     */
    private class ListHolder extends BaseHolder {
        private Spinner spinner;

        private ListHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            spinner = (Spinner) view.findViewById(R.id.spinner);
            final ShopResponse.ShopInfo.OrderTemplateParam[] params = orderTemplate.getParams();
            // Sorted by ascending sort value before the labels are built, so label index and param
            // index match.
            Arrays.sort(params, new Comparator<ShopResponse.ShopInfo.OrderTemplateParam>() {
                @Override
                public int compare(ShopResponse.ShopInfo.OrderTemplateParam lhs, ShopResponse.ShopInfo.OrderTemplateParam rhs) {
                    return (new Integer(lhs.getSort())).compareTo(new Integer(rhs.getSort()));
                }
            });
            // One extra slot at the end holds the title. For example, 3 params give 4 strings,
            // with the title at index 3.
            String[] values = new String[params.length + 1];
            int i = 0;
            for(i = 0; i < params.length; i++){
                values[i] = params[i].getName();
            }
            // After the loop, i equals params.length, the title's index, which is reused below.
            values[i] = orderTemplate.getTitle();

            // For this row the handler stores the chosen param object, not a string.
            final ShopResponse.ShopInfo.OrderTemplateParam selectedParam = (ShopResponse.ShopInfo.OrderTemplateParam) handler.getValue(orderTemplate.getId());
            SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(view.getContext(), R.layout.spinner_multiline_item, values);
            adapter.setDropDownViewResource(R.layout.spinner_multiline_item);
            spinner.setAdapter(adapter);
            if(selectedParam != null){
                // The index is the param's sort value minus one. Sort 1 selects index 0, which
                // matches its sorted place when sort values run 1, 2, 3 and so on.
                spinner.setSelection(selectedParam.getSort() - 1);
            }else {
                // With nothing saved, the title entry is selected so the spinner shows it as a
                // hint.
                spinner.setSelection(i);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any position except the last maps to the param at the same index; the last
                    // one is the title and reports null.
                    if(position != (values.length - 1)){
                        handler.handleParam(orderTemplate.getId(), params[position]);
                    } else {
                        handler.handleParam(orderTemplate.getId(), null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Losing the selection also clears the stored param.
                    handler.handleParam(orderTemplate.getId(), null);
                }
            });
        }
    }

    /**
     * Same as ListHolder, except each option label also carries the param's price.
     */
    private class PriceHolder extends BaseHolder {
        private Spinner spinner;

        private PriceHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            spinner = (Spinner) view.findViewById(R.id.spinner);
            final ShopResponse.ShopInfo.OrderTemplateParam[] params = orderTemplate.getParams();
            Arrays.sort(params, new Comparator<ShopResponse.ShopInfo.OrderTemplateParam>() {
                @Override
                public int compare(ShopResponse.ShopInfo.OrderTemplateParam lhs, ShopResponse.ShopInfo.OrderTemplateParam rhs) {
                    return (new Integer(lhs.getSort())).compareTo(new Integer(rhs.getSort()));
                }
            });
            String[] values = new String[params.length + 1];
            int i = 0;
            for(i = 0; i < params.length; i++){
                // Each label is the param name, a space, and the price text the activity builds
                // from the param's value.
                values[i] = params[i].getName() + " " + activity.getPriceString(params[i].getValue());
            }
            values[i] = orderTemplate.getTitle();

            final ShopResponse.ShopInfo.OrderTemplateParam selectedParam = (ShopResponse.ShopInfo.OrderTemplateParam) handler.getValue(orderTemplate.getId());
            SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(view.getContext(), R.layout.spinner_multiline_item, values);
            adapter.setDropDownViewResource(R.layout.spinner_multiline_item);
            spinner.setAdapter(adapter);
            if(selectedParam != null){
                // Uses the same rule as the list row: sort value minus one becomes the spinner
                // index.
                spinner.setSelection(selectedParam.getSort() - 1);
            }else {
                spinner.setSelection(i);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The last position is the title entry and reports null; any other position
                    // reports the param at the same sorted index.
                    if(position != (values.length - 1)){
                        handler.handleParam(orderTemplate.getId(), params[position]);
                    } else {
                        handler.handleParam(orderTemplate.getId(), null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    handler.handleParam(orderTemplate.getId(), null);
                }
            });
        }
    }

    /**
     * Points row: it shows the chosen amount and opens the points screen when tapped.
     */
    private class ButtonHolder extends BaseHolder {
        protected TextView text;

        private ButtonHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate orderTemplate) {
            super.init(view, orderTemplate);
            text = (TextView) view.findViewById(R.id.textViewVerApp);
            // The default hint shows until an amount has been stored.
            text.setHint(activity.getString(R.string.points_hint));
            String value = (String) handler.getValue(orderTemplate.getId());
            if(value != null){
                // A stored amount is shown through the points format string, still as a hint.
                text.setHint(activity.getString(R.string.points_format, value));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity shows the points screen; its callback updates this row's hint
                    // and reports the amount.
                    activity.showPointsFragment(new PointsFragment.PointsListener() {
                        @Override
                        public void usePoints(String points) {
                            // Null means no points were chosen, so the default hint comes back and
                            // null is stored.
                            if(points != null) {
                                text.setHint(activity.getString(R.string.points_format, points));
                            } else {
                                text.setHint(activity.getString(R.string.points_hint));
                            }
                            handler.handleParam(orderTemplate.getId(), points);
                        }
                    });
                }
            });
        }
    }

    /**
     * Spinner adapter that hides its last string from the list but can show it as a hint in the
     * closed spinner.
     */
    public class SpinnerArrayAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public SpinnerArrayAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            ViewHolder viewHolder;
            if (v == null) {
                v = inflater.inflate(R.layout.spinner_multiline_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameTextView = (TextView) v.findViewById(R.id.nameTextView);

                v.setTag(viewHolder);

            }

            viewHolder = (ViewHolder) v.getTag();

            // Position getCount() is the hidden last string, which the holders select when nothing
            // is saved.
            if(position == getCount()){
                viewHolder.nameTextView.setText("");
                // The text is emptied first, because a TextView only shows its hint while its text
                // is empty.
                viewHolder.nameTextView.setHint(getItem(getCount()));
            }else{
                viewHolder.nameTextView.setText(getItem(position));
            }

            return v;
        }

        @Override
        public int getCount() {
            // One less than the real count keeps the title out of the drop-down: 4 strings show as
            // 3 options.
            return super.getCount() - 1;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows use their own layout, separate from the closed spinner's layout.
            return this.getViewInternal(position, convertView, parent, true);
        }

        private View getViewInternal(int position, View convertView, ViewGroup parent, boolean dropDown) {
            View v = convertView;

            ViewHolder viewHolder;
            if (v == null) {
                v = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameTextView = (TextView) v.findViewById(R.id.nameTextView);

                v.setTag(viewHolder);

            }

            viewHolder = (ViewHolder) v.getTag();
            // Positions here only run up to getCount() minus one, so the hidden title never
            // appears as a drop-down row.
            viewHolder.nameTextView.setText(getItem(position));

            return v;
        }

        /**
         * Caches the one label so recycled rows skip the lookup by id.
         */
        class ViewHolder {
            public TextView nameTextView;
        }
    }
}
