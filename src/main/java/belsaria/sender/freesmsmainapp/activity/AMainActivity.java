/*
 * Builds the send screen in the user's chosen language and wires its widgets, while a country
 * subclass supplies operators, captchas, analytics and the send through four abstract hooks.
 * Picking an operator starts a background captcha load. Send copies the typed captcha into the
 * shared captcha field, appends the signature and calls runSendSMSTaskThread, whose task later
 * calls onSendResult on the UI thread. onSendResult refreshes the list, empties the used captcha
 * slot and loads a fresh captcha. The list merges this app's store with the phone's when the
 * preference allows.
 */
package belsaria.sender.freesmsmainapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.Locale;

import belsaria.sender.freesmsmainapp.R;
import belsaria.sender.freesmsmainapp.activity.ui.adapters.SmsListCursorAdapter;
import belsaria.sender.freesmsmainapp.dao.db.by.stats.StatisticsDAO;
import belsaria.sender.freesmsmainapp.dao.sms.DBUtilsSimple;
import belsaria.sender.freesmsmainapp.dao.sms.hybrid.CursorSorter;
import belsaria.sender.freesmsmainapp.dao.sms.local.DBUtilsLocal;
import belsaria.sender.freesmsmainapp.data.ACaptchaKeeper;
import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.data.SendExecutionResult;
import belsaria.sender.freesmsmainapp.data.item.SMSDataKeeper;
import belsaria.sender.freesmsmainapp.oper.x.IOperatorProperties;
import belsaria.sender.freesmsmainapp.oper.x.Operatorable;
import belsaria.sender.freesmsmainapp.pref.Preferences;
import belsaria.sender.freesmsmainapp.utils.AAppRealizationUtils;
import belsaria.sender.freesmsmainapp.utils.ExceptionsUtils;
import belsaria.sender.freesmsmainapp.utils.IDefaultOperatorUtils;

/**
 * The main screen: number, operator, captcha, text, Send, and the conversations. A country's
 * variant fills in its operators, captchas and send task.
 */
public abstract class AMainActivity extends Activity {

    /**
     * Item ids matched in onOptionsItemSelected, so the three must differ.
     */
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_STATISTICS = 2;
    private static final int MENU_HELP = 3;
    /**
     * The date column of the conversation cursors.
     */
    private static final int DATE_COLUMN = 3;

    /**
     * Filled by the subclass hooks that onCreate calls before any listener is attached;
     * loadCaptcha reads captchaKeeper and appRealizationUtils, and analytics is skipped while
     * easyTracker is null.
     */
    protected AAppRealizationUtils appRealizationUtils;
    protected IDefaultOperatorUtils defaultOperatorUtils;
    protected TextView numberPrefix;
    protected EditText numberField;
    protected Spinner operatorCodes;
    protected ACaptchaKeeper captchaKeeper;
    /**
     * The captcha that the next Send uses: null while a load runs or after one fails, and set only
     * when the loaded captcha still matches the selected operator.
     */
    protected Captcha captcha;
    protected EasyTracker easyTracker;
    protected Tracker tracker;

    private Spinner operators;
    private ImageView captchaImage;
    private EditText captchaField;
    private EditText smsText;
    private Button newMessage;
    private DBUtilsLocal localStore;
    private SmsListCursorAdapter smsListAdapter;
    /**
     * The language that the screen was built in.
     */
    private String lang;

    /**
     * Called in onCreate after the views are found and before any listener is attached.
     */
    protected abstract void initAppRealizationSpecific();

    /**
     * Gets the selected operator position, the selected code's text, the raw number and the text
     * with signature; the captcha to send with is in the protected captcha field.
     */
    protected abstract void runSendSMSTaskThread(Integer operatorIndex, String operatorCode, String number, String sms);

    /**
     * Run on each number change and code pick; if it calls setSelectedOperatorInAutoCase and the
     * position changes, the operators listener then calls loadCaptcha.
     */
    protected abstract void setSelectedOperatorInAutoCaseCountrySpecificOperator();

    /**
     * Called right after initAppRealizationSpecific; if it leaves easyTracker null, track and
     * onStop do nothing.
     */
    protected abstract void initGoogleAnalyticsTrackers();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout's strings load in it; the default
        // value means the system locale. lang is kept so onRestart can spot a changed setting.
        lang = Preferences.getPrefsLang(this);
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = Preferences.LANG_DEFAULT.equals(lang)
                ? Resources.getSystem().getConfiguration().locale : new Locale(lang);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        setContentView(R.layout.main);

        numberPrefix = (TextView) findViewById(R.id.numberPrefix);
        numberField = (EditText) findViewById(R.id.numberField);
        operatorCodes = (Spinner) findViewById(R.id.operatorCodes);
        operators = (Spinner) findViewById(R.id.operators);
        captchaImage = (ImageView) findViewById(R.id.captchaImage);
        captchaField = (EditText) findViewById(R.id.captchaField);
        smsText = (EditText) findViewById(R.id.smsText);
        newMessage = (Button) findViewById(R.id.newMessage);
        ListView smsList = (ListView) findViewById(R.id.smsList);

        initAppRealizationSpecific();
        initGoogleAnalyticsTrackers();

        numberField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                setSelectedOperatorInAutoCaseCountrySpecificOperator();
            }
        });
        operatorCodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSelectedOperatorInAutoCaseCountrySpecificOperator();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Each operator pick, including the one the spinner reports after layout, starts a captcha
        // load for that position.
        operators.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCaptcha(position);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                send();
            }
        });
        // Clears only the number and the text; the operator and captcha stay.
        newMessage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                numberField.setText("");
                smsText.setText("");
            }
        });

        localStore = new DBUtilsLocal(this);
        smsListAdapter = new SmsListCursorAdapter(this, getConversations());
        smsList.setAdapter(smsListAdapter);
        smsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the adapter's cursor at the pressed position. The
                // conversation is deleted by address from the local store only, then the cursor is
                // queried again so the list shows the change.
                SMSDataKeeper smsDataKeeper = new SMSDataKeeper((Cursor) smsListAdapter.getItem(position));
                localStore.deleteConversation(smsDataKeeper.getAddress());
                smsListAdapter.remove(smsDataKeeper);
                smsListAdapter.changeCursor(getConversations());
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        track(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A language changed in settings while this screen was stopped is applied by rebuilding
        // it, which runs onCreate again.
        if (!lang.equals(Preferences.getPrefsLang(this))) recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so a changed setting shows at once; invalidateOptionsMenu rebuilds
        // the menu so the help icon follows its preference.
        newMessage.setVisibility(Preferences.getPrefsShowBigNewMessageButton(this) ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (easyTracker != null) easyTracker.activityStop(this);
    }

    protected AMainActivity getContext() {
        return this;
    }

    /**
     * Selects that operator; null leaves the selection as it is.
     */
    protected void setSelectedOperatorInAutoCase(Operatorable operator) {
        // getIndex is used as a spinner position, so operator indexes must follow the order of the
        // operators spinner.
        if (operator != null) operators.setSelection(operator.getIndex());
    }

    /**
     * This phone has no conversations provider: the list stops asking it.
     */
    public void inCaseOfSpecificPhone() {
        // Writes the same preference that getConversations checks before it reads the phone's
        // conversations.
        Preferences.setPrefsSmsSynchDB(this);
    }

    /**
     * Called on the UI thread by the send task.
     */
    public void onSendResult(Integer operatorIndex, SendExecutionResult result) {
        // A null success counts as a failure for analytics. The used operator's slot is emptied
        // before the reload, so a reload for that operator fetches a new captcha; if another
        // operator is now selected, that operator's stored captcha is reused.
        Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
        IOperatorProperties operator = appRealizationUtils.getOperatorProperties(operatorIndex);
        track(Boolean.TRUE.equals(result.getIsSuccessfully()) ? operator.getSendResultOk() : operator.getSendResultFail());
        smsListAdapter.changeCursor(getConversations());
        captchaKeeper.captchaSent(operatorIndex);
        loadCaptcha(operators.getSelectedItemPosition());
    }

    private void send() {
        // With no captcha loaded, the field stays null. A non-empty signature goes on its own
        // line: text "Hi" with signature "--" gives "Hi\n--".
        if (captcha != null) captcha.setCapture(captchaField.getText().toString());
        String text = smsText.getText().toString();
        String signature = Preferences.getPrefsSignature(this);
        if (signature.length() != 0) text += "\n" + signature;
        runSendSMSTaskThread(operators.getSelectedItemPosition(), operatorCodes.getSelectedItem().toString(),
                numberField.getText().toString(), text);
    }

    /**
     * Loads the operator's captcha off the UI thread, then shows it if that operator is still
     * selected.
     */
    private void loadCaptcha(final int operatorIndex) {
        // Clearing captcha first means a Send during the load goes without a captcha instead of
        // with the last operator's.
        captcha = null;
        captchaField.setText("");
        captchaImage.setImageResource(R.drawable.captcha_placeholder);
        // getCaptcha may block on the network and is synchronized, so each pick loads on a new
        // thread.
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    final Captcha loaded = captchaKeeper.getCaptcha(operatorIndex);
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // A result for an operator that is no longer selected is dropped, but
                            // it stays in the keeper's slot for the next pick of that operator.
                            if (operatorIndex != operators.getSelectedItemPosition()) return;
                            captcha = loaded;
                            // A captcha with no image keeps the placeholder but is still stored
                            // for Send.
                            if (loaded.getBitmap() != null) captchaImage.setImageBitmap(loaded.getBitmap());
                            track(appRealizationUtils.getOperatorProperties(operatorIndex).getGetCaptchaActivity());
                        }
                    });
                } catch (Exception e) {
                    ExceptionsUtils.handleException(e);
                }
            }
        }).start();
    }

    /**
     * The local store's conversations, merged with the phone's when that is set.
     */
    private Cursor getConversations() {
        // With the phone source on, both cursors are merged by the date column, newest first, and
        // the local cursor is closed because only the merged one is returned; if reading or
        // merging throws, the local cursor alone is returned.
        Cursor local = localStore.getCursorSmsConversations();
        if (Preferences.getPrefsSmsSynchDB(this)) {
            try {
                Cursor merged = CursorSorter.mergeAndSortDesc(new DBUtilsSimple(this).getCursorSmsConversations(), local, DATE_COLUMN);
                local.close();
                return merged;
            } catch (Exception e) {
                ExceptionsUtils.handleException(e);
            }
        }
        return local;
    }

    private void track(Activity screen) {
        if (easyTracker != null) easyTracker.activityStart(screen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings);
        menu.add(Menu.NONE, MENU_STATISTICS, Menu.NONE, R.string.statistics);
        MenuItem help = menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.help);
        if (Preferences.getPrefsShowHelpIcon(this)) {
            help.setIcon(R.drawable.ic_help);
            help.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SETTINGS:
                startActivity(new Intent(this, Preferences.class));
                return true;
            case MENU_STATISTICS:
                showStatistics();
                return true;
            case MENU_HELP:
                new AlertDialog.Builder(this).setTitle(R.string.help).setMessage(R.string.help_text).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sent SMS and captchas per operator, with a button that clears them.
     */
    private void showStatistics() {
        // Statistics columns 1 to 3 are read as operator id, a count and, for captchas, a second
        // count; each row adds one line. Clear empties the stored data.
        final StatisticsDAO statisticsDAO = StatisticsDAO.getInstance(this);
        StringBuilder text = new StringBuilder();
        Cursor sms = statisticsDAO.readSmsSentData();
        while (sms.moveToNext()) {
            text.append(getString(R.string.stats_sms, operatorName(sms.getInt(1)), sms.getInt(2))).append("\n");
        }
        sms.close();
        Cursor captchas = statisticsDAO.readCaptchasData();
        while (captchas.moveToNext()) {
            text.append(getString(R.string.stats_captchas, operatorName(captchas.getInt(1)),
                    captchas.getInt(2), captchas.getInt(3))).append("\n");
        }
        captchas.close();
        new AlertDialog.Builder(this).setTitle(R.string.statistics).setMessage(text)
                .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        statisticsDAO.clearStatisticsData();
                    }
                }).show();
    }

    /**
     * The same id picks the operator's properties and is passed to getOperatorName.
     */
    private String operatorName(int operatorId) {
        return appRealizationUtils.getOperatorProperties(operatorId).getOperatorName(operatorId);
    }
}
