/*
 * Shows currency rates against the current currency in a RecyclerView, with a recommendation block
 * at position 2 while AppSettings.recommendationEnabled is set. setCurrencies orders the incoming
 * list from the previous list or from the saved order. onBindViewHolder fills rows, measures row
 * heights per orientation and restores an expanded row. Tapping a rate row expands it into a
 * converter with an in-row keypad through openCalculator and dims the other rows; tapping it again
 * collapses it. Swipes and drags delete or move entries, keep selectedPosition in step and persist
 * the result. The list, context, selection, orientation and heights are static, so
 * replaceActiveCurrency shares them.
 */
package app.rates;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jaldalia.forexcurrencies.Activity.GraphWebActivity;
import com.jaldalia.forexcurrencies.R;

import app.anim.HeightAnimation;
import app.forex.AppSettings;
import app.forex.CurrencyCatalog;
import app.forex.PreferencesManager;
import model.CurrencyRate;
import app.swipe.ItemTouchViewHolder;
import app.swipe.SwipeActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for two view types, 0 for a rate row and 1 for the recommendation block, as
 * getItemViewType decides; it also receives swipe and move callbacks as a SwipeActionListener.
 */
public class RatesAdapter extends RecyclerView.Adapter<RatesAdapter.RateViewHolder> implements SwipeActionListener {

    /**
     * Adapter position of the expanded row, or -1 when no row is expanded. onItemSwiped and
     * onItemMoved shift it so it keeps naming the same row, and onBindViewHolder compares it with
     * the bound position to dim, expand or collapse that row.
     */
    private static int selectedPosition = -1;

    /**
     * Code shown on the expanded row, or "" when no row is expanded. The graph icon opens a chart
     * only when this is "" or equals the tapped row's code, so charts for other rows are blocked
     * while one row is expanded.
     */
    private static String selectedCurrency = "";

    /**
     * openCalculator sets this to false when it hides the settings button, and the collapse path
     * sets it back to true; it is public so code outside the adapter can read whether the main
     * controls are shown.
     */
    public static boolean mainControlsVisible = true;

    /**
     * Checked in onBindViewHolder so the heights are measured again only when the orientation
     * differs from the one last measured.
     */
    private static int layoutMode; // 0 - высота не измерена, 1 - измерена в портрете, 2 - в ландшафте

    /**
     * Refreshed from the configuration on every bind. The keypad listeners read it to allow 10
     * characters in landscape and 5 in portrait, and openCalculator uses it to pick the panels to
     * hide and the scroll offset.
     */
    public static int orientation;

    /**
     * Row height when the row is not expanded, derived from expandedHeight: one sixth of it in
     * portrait, or expandedHeight / 4.16 in landscape, truncated to int.
     */
    private static int collapsedHeight;
    /**
     * Full row height, taken from measuring a bound row; openCalculator and the collapse path
     * animate between this height and collapsedHeight.
     */
    private static int expandedHeight;

    /**
     * Step of the recommendation dialog: 1 is the first question, 2 follows a "no" and asks for
     * feedback, and 3 follows a "yes" and asks for a rating. It is kept per adapter instance.
     */
    private int ratingStep = 1;

    /**
     * Backing list for the rows, static and shared. While the recommendation is enabled, index 2
     * holds a CurrencyRate built with the no-argument constructor. That is the entry without a
     * code, which saveOrder, replaceActiveCurrency and setCurrencies skip or strip.
     */
    private static ArrayList<CurrencyRate> currencies;
    /**
     * Must be an Activity, because openCalculator, the collapse path and onItemSwiped cast it to
     * reach views of the window. Each new adapter overwrites it.
     */
    private static Context context;

    /**
     * Turns a tapped row view into its adapter position.
     */
    private RecyclerView recyclerView;

    /**
     * Root views of the rate rows made by onCreateViewHolder. They are faded in and out together
     * when a row expands or collapses.
     */
    private List<ViewGroup> itemViews = new ArrayList<>();
    /**
     * Root view of the expanded row, or null; the click listener uses it to tell an expand from a
     * collapse.
     */
    private ViewGroup expandedItem;
    /**
     * Alpha given to the other rows while one row is expanded.
     */
    private float dimAlpha = 0.2f;
    /**
     * Direction of the converter: false multiplies the input by AppSettings.frontRate and true
     * multiplies it by AppSettings.backRate. openCalculator resets it to false and the swap icon
     * toggles it.
     */
    private boolean isSwapped = false;

    /**
     * Stores the context in the static field, so the most recently built adapter's context is the
     * one the static methods and listeners use.
     */
    public RatesAdapter(Context context, RecyclerView recyclerView) {
        RatesAdapter.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Holds views for both layouts. Fields whose ids are absent from the inflated layout stay
     * null, so a rate row has no recommendation views and the recommendation block has no rate
     * views. The holder itself listens only for graph icon clicks, and it tints its row while the
     * row is being dragged.
     */
    static class RateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {
        ImageView bigFlag;
        TextView bigCurrency;
        TextView smallCurrency;
        ImageView arrowIcon;
        TextView frontRate;
        TextView backRate;
        ImageView graphIcon;
        ImageView calcIcon;
        RelativeLayout listBox;
        LinearLayout calcLayout;
        LinearLayout keyboardLayout;
        ImageView dragIcon;
        public View rootView;
        //блок рекомендации
        TextView recommendedTitle;
        AppCompatButton recommendedYesButton;
        AppCompatButton recommendedNoButton;

        /**
         * Looks up each view id in the given layout; the graph listener is attached only when the
         * layout has a graph icon.
         */
        RateViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bigFlag = itemView.findViewById(R.id.iv_big_flag);
            bigCurrency = itemView.findViewById(R.id.tf_currency_big);

            smallCurrency = itemView.findViewById(R.id.tf_currency_small);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            frontRate = itemView.findViewById(R.id.tf_rate_front);
            backRate = itemView.findViewById(R.id.tf_rate_back);
            graphIcon = itemView.findViewById(R.id.iv_graph_icon);
            calcIcon = itemView.findViewById(R.id.iv_calculator_icon);
            listBox = itemView.findViewById(R.id.list_box);
            calcLayout = itemView.findViewById(R.id.calculator_layout);
            keyboardLayout = itemView.findViewById(R.id.keyboard_layout);
            dragIcon = itemView.findViewById(R.id.iv_drag_icon);
            //блок рекомендации
            recommendedTitle = itemView.findViewById(R.id.recommended_title);
            recommendedYesButton = itemView.findViewById(R.id.recommended_button_yes);
            recommendedNoButton = itemView.findViewById(R.id.recommended_button_no);
            //blockGraph
            if(graphIcon != null) graphIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Acts only for the graph icon, the one view that registers this holder as its
            // listener.
            if (view.getId() == graphIcon.getId()) {

                // Allowed when no row is expanded or when this row is the expanded one, compared
                // by the text of the code view.
                if (selectedCurrency.equals("") || selectedCurrency.equals(bigCurrency.getText().toString())) {

                    String linkCurrency = bigCurrency.getText().toString();
                    String url = buildChartUrl(linkCurrency);

                    // buildChartUrl returns "empty" when no pair matches, so the chart activity
                    // starts only for a known pair while a network is present; the offline toast
                    // comes from hasNetwork.
                    if (!url.equals("empty") && hasNetwork(view)) {
                        Intent intent = new Intent(view.getContext(), GraphWebActivity.class);
                        intent.putExtra("url", url);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        }

        /**
         * Treats a null active network from ConnectivityManager as offline: it shows the
         * connection error toast and returns false. Any non-null active network counts as online.
         */
        private boolean hasNetwork(View view) {
            ConnectivityManager conn = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn.getActiveNetworkInfo() == null) {
                Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Tries the pair in both directions against CurrencyCatalog.availablePairs. With current
         * currency USD and row EUR it checks "USDEUR" and then "EURUSD", and builds the chart
         * address with the first match as the symbol. When neither is present it returns the
         * marker "empty".
         */
        private String buildChartUrl(String linkCurrency) {

            String currencyPair = AppSettings.getInstance().currentCurrency + linkCurrency;

            if (CurrencyCatalog.availablePairs.indexOf(currencyPair) != -1) {
                return "https://www.charts.example/api/widgets/chart/?symbol=" + currencyPair;
            } else {

                currencyPair = linkCurrency + AppSettings.getInstance().currentCurrency;

                if (CurrencyCatalog.availablePairs.indexOf(currencyPair) != -1) {
                    return "https://www.charts.example/api/widgets/chart/?symbol=" + currencyPair;
                } else {
                    return "empty";
                }
            }
        }

        /**
         * Called when the drag or swipe of this row ends; it clears the gray highlight that
         * onItemSelected set.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Called when the row is picked up for a drag or swipe; light gray marks the row until
         * onItemClear.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Plain index lookup. The position must lie within currencies, and at the placeholder position
     * it returns the entry without a code.
     */
    private CurrencyRate getCurrency(int position) {
        return currencies.get(position);
    }

    /**
     * Same two-direction pair test as the holder's buildChartUrl, giving a yes or no.
     * onBindViewHolder sets the graph drawable only when this returns true, and otherwise leaves
     * the icon cleared.
     */
    private boolean hasGraph(String linkCurrency) {

        String currencyPair = AppSettings.getInstance().currentCurrency + linkCurrency;

        if (CurrencyCatalog.availablePairs.indexOf(currencyPair) != -1) {
            return true;
        } else {

            currencyPair = linkCurrency + AppSettings.getInstance().currentCurrency;

            if (CurrencyCatalog.availablePairs.indexOf(currencyPair) != -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Ends the recommendation block. It clears the flag so getItemViewType stops returning 1,
     * removes the entry at position, tells the RecyclerView, and stores block_id through
     * PreferencesManager. notifyItemRangeChanged makes the rows after the removed one bind again
     * with their new positions.
     */
    private void dismissRatingPrompt(View v, int position, int block_id) {
        // убираем текущее значение в настройках
        AppSettings.getInstance().recommendationEnabled = false;

        // удаляем блок рекомендации из списка
        currencies.remove(position);
        // убираем позицию с списка
        notifyItemRemoved(position);
        // обновляем позиции оставшихся элементов
        notifyItemRangeChanged(position, currencies.size());
        //отмечаем блок в префах
        PreferencesManager prefs = new PreferencesManager(v.getContext());
        prefs.saveBlockStatusAsync(block_id);
    }

    /**
     * Copies currentList into a new list with model placed before the element at insertPosition,
     * so [A,B,C,D] with position 2 gives [A,B,X,C,D]. When the list has insertPosition items or
     * fewer, the loop never reaches that index and model is left out; a list of two currencies
     * therefore gets no recommendation block. currentList itself is not changed.
     */
    private static ArrayList<CurrencyRate> insertCurrency(CurrencyRate model, ArrayList<CurrencyRate> currentList, int insertPosition) {
        //вставляем валюты в опред позицию массива
        ArrayList<CurrencyRate> resultList = new ArrayList<>();

        int i = 0;

        for (CurrencyRate item: currentList) {

            if (insertPosition == i) {
                resultList.add(model);
            }
            resultList.add(item);
            i++;
        }
        return resultList;
    }

    /**
     * Wires the ten digit keys, the point key and the delete key found inside view so that they
     * edit et at its cursor.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindCalcKeys(View view, EditText et) {
        //конструктор клавиатуры
        TextView num0 = view.findViewById(R.id.num0);
        TextView num1 = view.findViewById(R.id.num1);
        TextView num2 = view.findViewById(R.id.num2);
        TextView num3 = view.findViewById(R.id.num3);
        TextView num4 = view.findViewById(R.id.num4);
        TextView num5 = view.findViewById(R.id.num5);
        TextView num6 = view.findViewById(R.id.num6);
        TextView num7 = view.findViewById(R.id.num7);
        TextView num8 = view.findViewById(R.id.num8);
        TextView num9 = view.findViewById(R.id.num9);
        TextView point = view.findViewById(R.id.num_point);
        ImageView del = view.findViewById(R.id.num_del);

        bindDigitKey(num1, et, "1");
        bindDigitKey(num2, et, "2");
        bindDigitKey(num3, et, "3");
        bindDigitKey(num4, et, "4");
        bindDigitKey(num5, et, "5");
        bindDigitKey(num6, et, "6");
        bindDigitKey(num7, et, "7");
        bindDigitKey(num8, et, "8");
        bindDigitKey(num9, et, "9");
        bindDigitKey(num0, et, "0");

        bindSpecialKeys(point, del, et);

    }

    /**
     * Wires the point and delete keys. Both insert or remove text at the cursor and then flash the
     * key.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindSpecialKeys(View btnPoint, View btnDel, final EditText et) {
        btnPoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The text changes only on ACTION_UP, so one tap makes one edit; the flash below
                // runs for down, move and up events alike.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    //задаем Ограничение на ввод
                    int zeroCount = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 10 : 5;

                    Editable etE = et.getText();
                    // A point is added only when the text is shorter than the limit and has no
                    // point yet. In portrait, "1234" becomes "1234." at the cursor, while "12345"
                    // and "1.2" are left as they are.
                    if (etE.length() < zeroCount && !etE.toString().contains(".")) {
                        int etpos = et.getSelectionStart();
                        etE.insert(etpos, ".");
                        // Setting the text again fires openCalculator's text watcher, which
                        // recomputes the converted value; the selection is then placed right after
                        // the new point.
                        et.setText(etE);
                        et.setSelection(etpos + 1);
                    }
                }
                //анимация
                ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                        context.getResources().getColor(R.color.colorPrimary),
                        context.getResources().getColor(R.color.colorRatesBackground));

                // Fades the key from the primary color back to the rates background over 1200 ms.
                objectAnimator.setDuration(1200);
                objectAnimator.start();

                // Returning true consumes the touch sequence, so the key keeps receiving later
                // events, including ACTION_UP, and no click handling runs.
                return true;
            }
        });

        btnDel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Deletes the character to the left of the cursor and moves the cursor back by
                    // one: "123" with the cursor at 3 becomes "12" with the cursor at 2. At
                    // position 0 nothing is removed.
                    int et2pos = et.getSelectionStart();

                    if (et2pos > 0) {
                        Editable etE = et.getText();
                        etE.replace(et2pos - 1, et2pos, "");
                        et.setText(etE);
                        et.setSelection(et2pos - 1);
                    }
                }
                ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                        context.getResources().getColor(R.color.colorPrimary),
                        context.getResources().getColor(R.color.colorRatesBackground));

                objectAnimator.setDuration(1200);
                objectAnimator.start();

                return true;
            }
        });
    }

    /**
     * Adds digit at the cursor of currentEditText under the same length limit as the point key,
     * with one extra place once a point is present, and then flashes the key.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindDigitKey(TextView currentDigitView, final EditText currentEditText, final CharSequence digit) {
        currentDigitView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    //задаем ограничения на введение числа
                    Editable etM = currentEditText.getText();

                    int savedVal = orientation == Configuration.ORIENTATION_LANDSCAPE ? 10 : 5;
                    // Limit trace in portrait, where the limit is 5: "1234" takes another digit
                    // and "12345" does not. "12.34" contains a point, so it may grow to "12.345";
                    // after that, 6 is below neither 5 nor 6 and input stops. Landscape works the
                    // same way with 10.
                    if (etM.length() < savedVal 
                            || (etM.length() < savedVal + 1 && etM.toString().contains("."))) {
                        int currentPosition = currentEditText.getSelectionStart();
                        etM.insert(currentPosition, digit);
                        currentEditText.setText(etM);
                        currentEditText.setSelection(currentPosition + 1);
                    }
                }
                ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                        context.getResources().getColor(R.color.colorPrimary),
                        context.getResources().getColor(R.color.colorRatesBackground));

                objectAnimator.setDuration(1200);
                objectAnimator.start();

                return true;
            }
        });

    }

    /**
     * Writes the visible order as codes joined by commas, for example "EUR,GBP,JPY". The list must
     * hold a currency, because the trailing comma is cut without a check. The recommendation
     * placeholder has no code and is left out, so the order matches the list that setCurrencies gets.
     */
    private static void saveOrder() {
        String order = "";
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).code != null) order += currencies.get(i).code + ",";
        }

        order = order.substring(0, order.length() - 1);
        // apply writes the preference without waiting; setCurrencies reads the same "order" key
        // from "order_preferences".
        SharedPreferences.Editor editor = context.getSharedPreferences("order_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("order", order);
        editor.apply();
    }

    /**
     * Stores the saved order with the entry whose code contains the current currency replaced by
     * currency. With current USD and the list EUR,USD,JPY, passing GBP stores "EUR,GBP,JPY". The
     * match uses contains, and the first matching entry wins. When no entry matches,
     * targetPosition stays -1 and the list order is stored unchanged. Nothing is written before
     * setCurrencies has filled a non-empty list.
     */
    public static void replaceActiveCurrency(String currency) {
        //вариация метода saveOrder: текущая валюта в сохраняемом порядке заменяется переданной

        if (currencies != null && currencies.size() > 0) {

            int targetPosition = -1;

            String name = AppSettings.getInstance().currentCurrency;

            for (int i = 0; i < currencies.size(); i++) {

                String containedCurrency = currencies.get(i).code;

                // The recommendation placeholder has no code.
                if (containedCurrency == null) continue;

                if(containedCurrency.contains(name)) {
                    targetPosition = i;
                    break;
                }
            }

            String order = "";
            for (int i = 0; i < currencies.size(); i++) {

                // The matched index gets the new code, and entries without a code are skipped, as
                // saveOrder does.
                if(i == targetPosition) {
                    order += currency + ',';
                }
                else if (currencies.get(i).code != null) {
                    order += currencies.get(i).code + ',';
                }
            }

            // Cuts the trailing comma that the loop leaves.
            order = order.substring(0, order.length() - 1);

            SharedPreferences.Editor editor = context.getSharedPreferences("order_preferences", Context.MODE_PRIVATE).edit();
            editor.putString("order", order);
            editor.apply();
        }
    }

    /**
     * Sets the input class to text through setRawInputType and keeps the text selectable, so the
     * cursor that the in-row keypad reads with getSelectionStart and moves with setSelection stays
     * available.
     */
    private static void enableRawInput(EditText et) {
        et.setRawInputType(InputType.TYPE_CLASS_TEXT);
        et.setTextIsSelectable(true); // can still view selection
    }

    /**
     * Turns currentView into a converter between currentCurrency and AppSettings.currentCurrency.
     * It hides the main controls, fills the flags and codes, resets the fields, and attaches a
     * text watcher and a swap listener. It then runs a height animation and scrolls the list to
     * the selected row when the animation ends. isOptimized picks 500 ms for a tap and 0 ms when
     * onBindViewHolder restores an expanded row. AppSettings.frontRate and backRate and the row
     * heights must already be set.
     */
    private void openCalculator(String currentCurrency, final View currentView, boolean isOptimized) {

        final String linkCurrency = currentCurrency;
        final View v = currentView;

        // The cast throws when the context is not an Activity.
        Activity activity = (Activity) context;

        View fabLayout = activity.getWindow().getDecorView().findViewById(R.id.fab_layout);
        View mainSettings = fabLayout.findViewById(R.id.fabSettings);
        // Hidden while the converter is open; the collapse branch of the row click shows it again.
        mainSettings.setVisibility(View.GONE);

        mainControlsVisible = false;

        // In landscape the updates and currency choice panels are hidden too, and the collapse
        // branch restores them.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            View updatesLayout = activity.getWindow().getDecorView().findViewById(R.id.updates_layout);

            View chooseCurrencyLayout = activity.getWindow().getDecorView().findViewById(R.id.choose_currency_layout);

            updatesLayout.setVisibility(View.GONE);
            chooseCurrencyLayout.setVisibility(View.GONE);
        }

        // Built with collapsedHeight and then expandedHeight, the values measured in
        // onBindViewHolder.
        HeightAnimation heightAnimation = new HeightAnimation(v, collapsedHeight, expandedHeight);
        heightAnimation.setDuration(isOptimized ? 500 : 0);

        final ImageView bigFlag = v.findViewById(R.id.iv_flag_left);
        final ImageView smallFlag = v.findViewById(R.id.iv_flag_right);
        final TextView bigCurrency = v.findViewById(R.id.tv_currency_left);
        final TextView smallCurrency = v.findViewById(R.id.tv_currency_right);
        final ImageView swapIcon = v.findViewById(R.id.iv_swap_icon);
        // et1 takes the typed amount and etBack shows the converted result.
        final EditText et1 = v.findViewById(R.id.et_count_left);
        final EditText etBack = v.findViewById(R.id.et_count_right);

        // инициализация клавиатуры
        bindCalcKeys(v, et1);

        enableRawInput(et1);

        // Finds the flag drawable by name, "flag_" plus the lowercase code, so EUR looks for
        // flag_eur. id is the row currency's flag and id2 is the current currency's flag.
        int id = v.getContext().getResources().getIdentifier("flag_" + linkCurrency.toLowerCase(), "drawable", "com.jaldalia.forexcurrencies");
        int id2 = v.getContext().getResources().getIdentifier("flag_" + AppSettings.getInstance().currentCurrency.toLowerCase(), "drawable", "com.jaldalia.forexcurrencies");

        bigFlag.setImageResource(id);
        smallFlag.setImageResource(id2);

        bigCurrency.setText(linkCurrency);
        smallCurrency.setText(AppSettings.getInstance().currentCurrency);

        // With empty input the result field shows the rate itself, the value of one unit, which is
        // also what the watcher shows for "".
        et1.setText("");
        etBack.setText(String.valueOf(AppSettings.getInstance().frontRate));
        // The calculator opens unswapped, so the next swap tap swaps.
        isSwapped = false;

        // Recomputes etBack on each change of et1. "." shows "0", empty input shows the rate, and
        // a number shows number × frontRate, so with a rate of 1.5, typing "2" shows "3.0". Text
        // that Float.parseFloat rejects shows the rate instead.
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence stringSeq, int arg1, int arg2, int arg3) {
                String str = stringSeq.toString();

                if (str.equals(".")) {
                    etBack.setText("0");
                }

                else if (str.equals("") || str.isEmpty()) {
                    etBack.setText(String.valueOf(AppSettings.getInstance().frontRate));
                }
                else {
                    try {
                        float valueString = Float.parseFloat(str);
                        etBack.setText(String.valueOf(valueString * AppSettings.getInstance().frontRate));
                    } catch (Exception e) {
                        etBack.setText(String.valueOf(AppSettings.getInstance().frontRate));
                    }
                }
            }
        });

        // Toggles the direction of conversion. Swapping puts the current currency in the big slot
        // and switches to backRate, the inverse rate shown on the row; swapping back restores the
        // row currency and frontRate. Both branches clear the input and add a watcher that
        // multiplies by the rate of the new direction.
        swapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isSwapped) {
                    isSwapped = true;

                    int id = v.getContext().getResources().getIdentifier("flag_" + linkCurrency.toLowerCase(), "drawable", "com.jaldalia.forexcurrencies");
                    int id2 = v.getContext().getResources().getIdentifier("flag_" + AppSettings.getInstance().currentCurrency.toLowerCase(), "drawable", "com.jaldalia.forexcurrencies");

                    smallFlag.setImageResource(id);
                    bigFlag.setImageResource(id2);

                    smallCurrency.setText(linkCurrency);
                    bigCurrency.setText(AppSettings.getInstance().currentCurrency);

                    et1.setText("");
                    // With the input cleared, the result shows one unit at the new rate.
                    etBack.setText(String.valueOf(AppSettings.getInstance().backRate));

                    et1.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }
                        @Override
                        public void onTextChanged(CharSequence stringSeq, int arg1, int arg2, int arg3) {
                            String str = stringSeq.toString();

                            if (str.equals(".")) {
                                etBack.setText("0");
                            }

                            else if (str.equals("") || str.isEmpty()) {
                                etBack.setText(String.valueOf(AppSettings.getInstance().backRate));
                            }
                            else {
                                try {
                                    float valueString = Float.parseFloat(str);
                                    etBack.setText(String.valueOf(valueString * AppSettings.getInstance().backRate));
                                } catch (Exception e) {
                                    etBack.setText(String.valueOf(AppSettings.getInstance().backRate));
                                }
                            }
                        }
                    });
                } else {
                    isSwapped = false;

                    int id = v.getContext().getResources().getIdentifier("flag_" + linkCurrency.toLowerCase(), "drawable", "com.jaldalia.forexcurrencies");
                    int id2 = v.getContext().getResources().getIdentifier("flag_" + AppSettings.getInstance().currentCurrency.toLowerCase(), "drawable", "com.jaldalia.forexcurrencies");

                    bigFlag.setImageResource(id);
                    smallFlag.setImageResource(id2);

                    bigCurrency.setText(linkCurrency);
                    smallCurrency.setText(AppSettings.getInstance().currentCurrency);

                    et1.setText("");
                    etBack.setText(String.valueOf(AppSettings.getInstance().frontRate));

                    et1.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }
                        @Override
                        public void onTextChanged(CharSequence stringSeq, int arg1, int arg2, int arg3) {
                            String str = stringSeq.toString();

                            if (str.equals(".")) {
                                etBack.setText("0");
                            }

                            else if (str.equals("") || str.isEmpty()) {
                                etBack.setText(String.valueOf(AppSettings.getInstance().frontRate));
                            }

                            else {
                                try {
                                    float valueString = Float.parseFloat(str);
                                    etBack.setText(String.valueOf(valueString * AppSettings.getInstance().frontRate));
                                } catch (Exception e) {
                                    etBack.setText(String.valueOf(AppSettings.getInstance().frontRate));
                                }
                            }
                        }
                    });
                }
            }
        });

        // Gives the amount field focus so its cursor shows where the keypad inserts.
        et1.setFocusableInTouchMode(true);
        et1.requestFocus();

        // When the height change ends, the list scrolls so the selected row sits at a fixed pixel
        // offset from the top: 115 in portrait and 75 in landscape. The RecyclerView is looked up
        // through the activity's window instead of through the recyclerView field.
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                Activity activity = (Activity) context;
                View rootView = activity.getWindow().getDecorView().findViewById(R.id.rates_layout);

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    RecyclerView rv = rootView.findViewById(R.id.ratesRecyclerView);
                    //Получаем LayoutManager и перемещаемся до позиции
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                    // selectedPosition is read when the animation ends, not when it starts.
                    layoutManager.scrollToPositionWithOffset(selectedPosition, 115);

                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RecyclerView rv = rootView.findViewById(R.id.ratesRecyclerView);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(selectedPosition, 75);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });

        // Starts the height change on the row; the listener above runs once it ends.
        v.startAnimation(heightAnimation);

    }

    /**
     * Replaces the list with currencies while keeping a stable order. orderState decides where the
     * order comes from. State 0 keeps the previous on-screen order. State 2, which is the first
     * load, or customOrder uses the saved order. State 1 without customOrder takes the incoming
     * order. The recommendation entry is then placed at index 2 if enabled, and the whole list is
     * redrawn.
     */
    public void setCurrencies(ArrayList<CurrencyRate> currencies) {

        // The recommendation placeholder, which has no code, is inserted again below; the old
        // order is compared without it.
        if (RatesAdapter.currencies != null) {
            // Walks backwards so that removing an entry does not shift the entries still to be
            // checked.
            for (int i = RatesAdapter.currencies.size() - 1; i >= 0; i--) {
                if (RatesAdapter.currencies.get(i).code == null) RatesAdapter.currencies.remove(i);
            }
        }

        // 0 - прежние валюты на месте, 1 - набор изменился, 2 - список ещё не загружен
        int orderState;

        // The old order counts as still valid when the old list is one shorter than
        // checkedCurrencies and every old code appears among the new codes. A list of another
        // length, or one with a code that is gone, gives state 1.
        if (RatesAdapter.currencies != null && RatesAdapter.currencies.size() + 1 == AppSettings.getInstance().checkedCurrencies.size()) {

            ArrayList<String> newNames = new ArrayList<>();

            for (int i = 0; i < currencies.size(); i++) {
                newNames.add(currencies.get(i).code);
            }

            orderState = 0;

            for (int i = 0; i < RatesAdapter.currencies.size(); i++) {

                if (!newNames.contains(RatesAdapter.currencies.get(i).code)) {
                    orderState = 1;
                    break;
                }
            }
        } else if (RatesAdapter.currencies == null) {
            orderState = 2;
        } else {
            orderState = 1;
        }

        // Keeps the previous order by picking, for each old code in turn, the new entries with
        // that code. New entries whose codes were not in the old list are left out of the result.
        if (orderState == 0 && !AppSettings.getInstance().customOrder) {

            // сохраняем прежний порядок валют
            ArrayList<CurrencyRate> orderedCurrencies = new ArrayList<>();

            for (int i = 0; i < RatesAdapter.currencies.size(); i++) {
                String currency = RatesAdapter.currencies.get(i).code;

                for (int j = 0; j < currencies.size(); j++) {

                    if (currency.equals(currencies.get(j).code)) {
                        orderedCurrencies.add(currencies.get(j));
                    }
                }
            }

            RatesAdapter.currencies = orderedCurrencies;

        } else if (orderState != 1 || AppSettings.getInstance().customOrder) {
            // When no order is saved, the default string lists eight codes, and split gives one
            // code per slot.
            String[] savedOrder = context.getSharedPreferences("order_preferences", Context.MODE_PRIVATE)
                    .getString("order", "AUD,CAD,CHF,EUR,GBP,JPY,NZD,RUB").split(",");

            // The saved order is used only when it has as many codes as the incoming list; a saved
            // "EUR,GBP,JPY" turns an incoming JPY, EUR, GBP into EUR, GBP, JPY. A saved code with
            // no incoming match adds nothing, which leaves the result shorter. A length mismatch,
            // such as the eight default codes against five incoming ones, keeps the incoming
            // order.
            if (savedOrder.length == currencies.size()) {

                ArrayList<CurrencyRate> orderedCurrencies = new ArrayList<>();

                for (int i = 0; i < currencies.size(); i++) {
                    for (int j = 0; j < currencies.size(); j++) {

                        if (savedOrder[i].equals(currencies.get(j).code)) {
                            orderedCurrencies.add(currencies.get(j));
                        }
                    }
                }

                // записываем обратно в массив

                RatesAdapter.currencies = orderedCurrencies;

            } else {
                RatesAdapter.currencies = currencies;
            }
        } else {
            RatesAdapter.currencies = currencies;
        }

        // insertCurrency adds the block only when the list has more than two entries;
        // getItemViewType reports type 1 at the same index.
        if (AppSettings.getInstance().recommendationEnabled) {
            RatesAdapter.currencies = insertCurrency(new CurrencyRate(), RatesAdapter.currencies, 2);
        }

        // The new ordering may move any row, so the whole list is redrawn rather than notified
        // item by item.
        notifyDataSetChanged();
    }

    /**
     * Zero rows until setCurrencies has run.
     */
    @Override
    public int getItemCount() {

        if (currencies != null) {
            return currencies.size();
        }

        return 0;
    }

    /**
     * Binds by the view type of the holder's current adapter position. For a rate row it fills the
     * code, flag, arrow icon and both rates, measures heights after an orientation change, and
     * picks the expanded, dimmed or collapsed state from selectedPosition. For the recommendation
     * block it attaches the yes and no handlers that drive ratingStep.
     */
    @Override
    public void onBindViewHolder(final RateViewHolder holder, int position) {

        // Read on every bind so that the keypad limits and the panel handling follow a rotation.
        orientation = context.getResources().getConfiguration().orientation;

        switch(getItemViewType(holder.getAdapterPosition())) {

            case 0:

                // While AppSettings.selectionReset is set, the bind forgets the expanded row so
                // that the row binds collapsed; a row tap clears the flag.
                if(AppSettings.getInstance().selectionReset) {
                    selectedPosition = -1;
                    expandedItem = null;
                }

                if (AppSettings.getInstance().swipesEnabled) {
                    holder.dragIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dragIcon.setVisibility(View.INVISIBLE);
                }

                // Clears images left from the row this holder showed before, so a row without a
                // chart pair keeps an empty graph icon.
                holder.graphIcon.setImageDrawable(null);
                holder.bigFlag.setImageDrawable(null);
                holder.calcIcon.setImageDrawable(null);
                holder.arrowIcon.setImageDrawable(null);

                // Resource lookup by name, for example EUR → flag_eur.
                int id = holder.rootView.getContext().getResources().getIdentifier("flag_" + getCurrency(holder.getAdapterPosition()).code.toLowerCase(), "drawable", "com.jaldalia.forexcurrencies");

                holder.bigFlag.setImageResource(id);
                holder.bigCurrency.setText(getCurrency(holder.getAdapterPosition()).code);
                holder.smallCurrency.setText("/" + AppSettings.getInstance().currentCurrency);
                holder.arrowIcon.setImageResource(getCurrency(holder.getAdapterPosition()).iconResId);
                // Formatted with Locale.US so the decimal separator is a point, because the click
                // handler parses these strings with Float.parseFloat. A rate of 0.8 shows "0.8000"
                // and its inverse shows "1.2500".
                holder.frontRate.setText(String.format(Locale.US, "%.4f", getCurrency(holder.getAdapterPosition()).rate));
                holder.backRate.setText(String.format(Locale.US, "%.4f", 1 / getCurrency(holder.getAdapterPosition()).rate));

                if (hasGraph(getCurrency(holder.getAdapterPosition()).code)) {
                    holder.graphIcon.setImageResource(R.drawable.graph_icon);
                }

                // размеры блока для текущей ориентации
                if ((layoutMode == 2 || layoutMode == 0) && orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // Measures again when portrait follows an unmeasured or landscape state, and
                    // when landscape follows an unmeasured or portrait state. A row of 600 px
                    // gives a collapsed height of 100 in portrait and 144 in landscape, since 600
                    // / 4.16 ≈ 144.2 and the result is truncated.
                    layoutMode = 1;

                    // measure(0, 0) passes unspecified specs, so the row reports the height its
                    // content wants.
                    holder.rootView.measure(0, 0);
                    expandedHeight = holder.rootView.getMeasuredHeight();
                    collapsedHeight = (int) (expandedHeight / 6.00);

                } else if (layoutMode < 2 && orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    layoutMode = 2;

                    holder.rootView.measure(0, 0);
                    expandedHeight = holder.rootView.getMeasuredHeight();
                    collapsedHeight = (int) (expandedHeight / 4.16);
                }

                holder.calcIcon.setImageResource(R.drawable.calc);

                // While another row is expanded, this one is dimmed and collapsed. The shared
                // selectedCurrency stays, since the graph click checks it.
                if (selectedPosition != -1 && selectedPosition != holder.getAdapterPosition()) {
                    // выбран другой элемент: этот затемняем и сворачиваем

                    holder.listBox.animate().setDuration(0).alpha(dimAlpha);


                    holder.calcLayout.setVisibility(View.GONE);
                    holder.keyboardLayout.setVisibility(View.GONE);

                    // Collapsed rows get collapsedHeight as a fixed height.
                    holder.listBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight));
                } else if (selectedPosition != -1) {

                    // This row is the expanded one, bound again after scrolling, rotation or a
                    // data change. Its calculator is rebuilt with a 0 ms animation, reusing the
                    // rates that the expanding tap stored in AppSettings.
                    holder.listBox.animate().setDuration(0).alpha(1f);


                    holder.calcLayout.setVisibility(View.VISIBLE);
                    holder.keyboardLayout.setVisibility(View.VISIBLE);
                    openCalculator(currencies.get(selectedPosition).code, holder.rootView, false);

                } else {

                    // No row is expanded: the row gets full alpha, the calculator is hidden, the
                    // height is collapsed, and selectedCurrency is cleared so graph clicks are not
                    // blocked.
                    holder.listBox.animate().setDuration(0).alpha(1f);

                    holder.calcLayout.setVisibility(View.GONE);
                    holder.keyboardLayout.setVisibility(View.GONE);

                    selectedCurrency = "";
                    holder.listBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight));
                }
                break;

            case 1:
                //кнопки блока рекомендации
                holder.recommendedYesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes button. In step 1 it moves to step 3 and asks for a rating. In steps
                        // 2 and 3 it opens the store listing through the market details intent,
                        // falling back to a web address when no app handles that intent. It then
                        // shows the dialog_good_message toast and falls through to default, which
                        // removes the block.
                        switch (ratingStep) {

                            case 1:

                                ratingStep = 3;
                                holder.recommendedTitle.setText(view.getResources().getString(R.string.do_you_want_rate_this_app));
                                holder.recommendedYesButton.setText(view.getResources().getString(R.string.dialog_yes_ofc));
                                holder.recommendedNoButton.setText(view.getResources().getString(R.string.dialog_no_thx));

                                break;

                            case 2:
                            case 3:
                                try {
                                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jaldalia.forexcurrencies")));
                                } catch (ActivityNotFoundException anfe) {
                                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jaldalia.forexcurrencies")));
                                }

                                Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.dialog_good_message), Toast.LENGTH_LONG).show();

                            default:
                                // Block id 1 is stored for the recommendation block, and the
                                // position is read at click time so it matches the current list.
                                dismissRatingPrompt(view, holder.getAdapterPosition(), 1);
                                break;
                        }
                    }
                });

                holder.recommendedNoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No button. In step 1 it moves to step 2 and asks for feedback. In steps
                        // 2 and 3 it shows the dialog_bad_message toast and falls through to
                        // default, which removes the block.
                        switch (ratingStep) {

                            case 1:
                                ratingStep = 2;
                                holder.recommendedTitle.setText(view.getResources().getString(R.string.do_you_want_feedback_this_app));
                                holder.recommendedYesButton.setText(view.getResources().getString(R.string.dialog_yes_ofc));
                                holder.recommendedNoButton.setText(view.getResources().getString(R.string.dialog_no_thx));

                                break;

                            case 2:
                            case 3:
                                Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.dialog_bad_message), Toast.LENGTH_LONG).show();

                            default:
                                dismissRatingPrompt(view, holder.getAdapterPosition(), 1);
                                break;
                        }
                    }
                });

        }
    }

    /**
     * Type 0 inflates a rate row, adds it to itemViews and gives it the tap handler that expands
     * and collapses the row. Type 1 inflates the recommendation block, whose buttons are wired in
     * onBindViewHolder.
     */
    @Override
    public RateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        switch(viewType) {
            case 0:

                // While selectionReset is set, a new holder also starts with no row expanded.
                if(AppSettings.getInstance().selectionReset) {
                    expandedItem = null;
                    selectedPosition = -1;
                }

                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rate_item, viewGroup, false);
                RateViewHolder vh = new RateViewHolder(v);
                //Добавляем View в список для доступа к каждому элементу
                itemViews.add((ViewGroup) v);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // AppSettings.itemsLocked makes row taps do nothing.
                        if(AppSettings.getInstance().itemsLocked) {
                            return;
                        }

                        // Clearing selectionReset lets later binds keep the selection that this
                        // tap makes.
                        AppSettings.getInstance().selectionReset = false;
                        // пока выбран элемент, реагируем только на нажатие по нему
                        if (selectedPosition != -1) {
                            // While a row is expanded, taps on any other row are ignored.
                            int index = recyclerView.getChildAdapterPosition(view);
                            if (index != selectedPosition) {
                                return;
                            }
                        }

                        // Each known row fades back to full alpha, and the expand branch then dims
                        // the other rows again.
                        for (View v : itemViews) {
                            v.animate().setDuration(500).alpha(1f);
                        }

                        // Collapse. A row is expanded and, by the check above, the tapped view is
                        // that row. The main controls come back, the row loses its raised look,
                        // the calculator hides, and the height animates back to collapsedHeight
                        // before the selection is cleared.
                        if (expandedItem != null) {

                            Activity activity = (Activity) context;

                            View fabLayout = activity.getWindow().getDecorView().findViewById(R.id.fab_layout);

                            View mainSettings = fabLayout.findViewById(R.id.fabSettings);
                            mainSettings.setVisibility(View.VISIBLE);

                            mainControlsVisible = true;

                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                                View updatesLayout = activity.getWindow().getDecorView().findViewById(R.id.updates_layout);

                                View chooseCurrencyLayout = activity.getWindow().getDecorView().findViewById(R.id.choose_currency_layout);

                                updatesLayout.setVisibility(View.VISIBLE);
                                chooseCurrencyLayout.setVisibility(View.VISIBLE);
                            }

                            // translationZ exists from API 21; older versions get a white
                            // background instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                expandedItem.animate().setDuration(500).translationZ(0);

                            } else {
                                expandedItem.setBackgroundColor(Color.WHITE);
                            }

                            LinearLayout calculatorLayout = v.findViewById(R.id.calculator_layout);
                            LinearLayout keyboardLayout = v.findViewById(R.id.keyboard_layout);

                            calculatorLayout.setVisibility(View.GONE);
                            keyboardLayout.setVisibility(View.GONE);

                            selectedCurrency = "";
                            // The heights are passed in the reverse order of openCalculator's
                            // animation.
                            HeightAnimation heightAnimation = new HeightAnimation(expandedItem, expandedHeight, collapsedHeight);
                            heightAnimation.setDuration(500);
                            expandedItem.startAnimation(heightAnimation);
                            expandedItem = null;
                            selectedPosition = -1;
                        } else {

                            // Expand. The tapped row is raised, with translationZ 30 on API 21 and
                            // later, the other rows are dimmed, and the tapped row then becomes
                            // the selection.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                v.animate().setDuration(500).translationZ(30);
                            } else {
                                v.setBackgroundColor(Color.WHITE);
                            }

                            for (ViewGroup vg : itemViews) {

                                if (vg != v && vg != expandedItem) {
                                    vg.animate().setDuration(500).alpha(dimAlpha);
                                }
                            }

                            expandedItem = (ViewGroup) v;
                            // Adapter position of the tapped row, which later binds, swipes and
                            // moves read.
                            selectedPosition = recyclerView.getChildAdapterPosition(expandedItem); // get selected position


                            TextView bigCurrency = expandedItem.findViewById(R.id.tf_currency_big);

                            // Stored so that graph clicks on other rows are blocked while this row
                            // is expanded.
                            selectedCurrency = bigCurrency.getText().toString();

                            Animation appearAnimation = AnimationUtils.loadAnimation(context, R.anim.calc_appear);
                            final LinearLayout calculatorLayout = v.findViewById(R.id.calculator_layout);
                            final LinearLayout keyboardLayout = v.findViewById(R.id.keyboard_layout);
                            calculatorLayout.startAnimation(appearAnimation);

                            TextView rateFront = expandedItem.findViewById(R.id.tf_rate_front);
                            TextView rateBack = expandedItem.findViewById(R.id.tf_rate_back);

                            // Reads back the rounded strings shown on the row, so a rate shown as
                            // "0.8000" converts with 0.8f. These values must be set before
                            // openCalculator builds its watcher.
                            AppSettings.getInstance().frontRate = Float.parseFloat(rateFront.getText().toString());
                            AppSettings.getInstance().backRate = Float.parseFloat(rateBack.getText().toString());
                            // Opens the converter with a 500 ms animation, and the calculator and
                            // keyboard layouts are made visible right after.
                            openCalculator(currencies.get(selectedPosition).code, v, true);
                            calculatorLayout.setVisibility(View.VISIBLE);
                            keyboardLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                return vh;

            // The block's buttons are wired at bind time because they need the holder's adapter
            // position and ratingStep.
            case 1:
                View v2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommended_block, viewGroup, false);
                RateViewHolder vh2 = new RateViewHolder(v2);

                return vh2;
        }
        return new RateViewHolder(null);
    }

    /**
     * Deletes the swiped currency unless two or fewer are checked. It shifts or clears the
     * selection, removes the entry from the list and from checkedCurrencies, and writes the set
     * through PreferencesManager. It then offers a 3000 ms snackbar whose cancel action puts the
     * entry back at its old index and redraws the list.
     */
    @Override
    public void onItemSwiped(int position) {

        // The currency is deleted only while more than two are checked; a refused swipe leaves
        // the selection and the data as they are and only puts the row back.
        if (AppSettings.getInstance().checkedCurrencies.size() <= 2) {
            // Rebinding the row makes it slide back into place while the data stays unchanged.
            notifyItemChanged(position);
            return;
        }

        // A row removed above the expanded one moves the selection up, so with row 4 selected,
        // swiping row 2 leaves row 3 selected.
        if(position < selectedPosition) {
            selectedPosition--;

        } else if(position == selectedPosition) {
            // Removing the expanded row clears the selection and restores each row's alpha at
            // once.
            selectedPosition = -1;
            expandedItem = null;
            selectedCurrency = "";

            for (View v : itemViews) {
                v.animate().setDuration(0).alpha(1f);
            }
        }

        if(AppSettings.getInstance().checkedCurrencies.size() > 2) {

            // Kept for the undo action.
            final String deletedCurrency = currencies.get(position).code;
            final CurrencyRate deletedModel = currencies.get(position);
            final int deletedPosition = position;

            currencies.remove(position);
            AppSettings.getInstance().checkedCurrencies.remove(deletedCurrency);

            // Final so that the undo listener writes through the same manager.
            final PreferencesManager prefs = new PreferencesManager(context);
            prefs.writeStringSet("checkedCurrencies", AppSettings.getInstance().checkedCurrencies);
            prefs.saveSettings();

            Activity activity = (Activity) context;

            // Shown on the rates layout. A positive duration passed to Snackbar.make is a time in
            // milliseconds, here 3000.
            final Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(R.id.rates_layout), R.string.currency_deleted, 3000);

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

            snackbar.setActionTextColor(Color.WHITE);

            snackbar.setAction(R.string.cancel, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Undo reinserts the model at its old index, adds its code back to the checked
                    // set, and then redraws the whole list.
                    currencies.add(deletedPosition, deletedModel);
                    AppSettings.getInstance().checkedCurrencies.add(deletedModel.code);

                    prefs.writeStringSet("checkedCurrencies", AppSettings.getInstance().checkedCurrencies);
                    prefs.saveSettings();

                    notifyDataSetChanged();
                }
            });

            snackbar.show();
        }

        // Tells the RecyclerView that the row at position is gone.
        notifyItemRemoved(position);
    }

    /**
     * Keeps selectedPosition on the same row through a drag, reorders the list, saves the order
     * and moves the view. With row 3 selected: moving 3 to 5 selects 5, moving 1 to 4 gives 2,
     * moving 5 to 1 gives 4, and moves that stay on one side of row 3 leave it as it is.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (selectedPosition == fromPosition) {
            selectedPosition = toPosition;
        } else if (selectedPosition != -1) {

            if (fromPosition < selectedPosition && toPosition >= selectedPosition) {
                selectedPosition--;
            } else if (fromPosition > selectedPosition && toPosition <= selectedPosition) {
                selectedPosition++;
            }
        }

        // Removing and then adding at toPosition gives the list that the view shows after
        // notifyItemMoved.
        CurrencyRate movedCurrency = currencies.remove(fromPosition);
        currencies.add(toPosition, movedCurrency);

        // The order is saved after each move.
        saveOrder();
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the model's hashCode.
        return getCurrency(position).hashCode();
    }

    /**
     * Position 2 is the recommendation block while the flag is set, matching the index that
     * setCurrencies uses; once dismissRatingPrompt clears the flag, every position is a rate row.
     */
    @Override
    public int getItemViewType(int position) {
        if (AppSettings.getInstance().recommendationEnabled) {
            if (position == 2) {
                return 1;
            } else {
                return 0;
            }

        } else return 0;
    }

}
