package com.elledor.mytaxidriver.activities.uielements;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.speech.SpeechToTextHelper;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Random;

import timber.log.Timber;

/**
 * Relative layout which contains a input field (etVoiceInput) and a micro button (microButton)
 * to receive voice input. The input field shows a listening hint while voice input is recording.
 * If voice input finished, immediately the voice input took placed into input field.
 */
public class MyVoiceInputEditText extends RelativeLayout implements SpeechToTextHelper.ISpeechToTextUIHandler
{
    /**
     * Holds the inflated layout; getEditText returns null only until init has run.
     */
    private View view = null;

    /**
     * Micro button
     */
    private ImageView microButton;

    /**
     * Field which goes true, if voice input recording is in progress, after recording ends
     * this field go false, also if recording receive not start in time
     */
    private boolean isThisInputFieldListening = false;

    /**
     * Animation for glowing micro button during recording
     */
    Animation glowAnimation;

    /**
     * Activity from application
     */
    private Activity activity;

    /**
     * Random number generator used to calculate new alpha value for glow animation
     */
    protected final Random random = new Random();

    /**
     * Handler used to schedule the check whether recording has started
     */
    private final Handler handler = new Handler();
    /**
     * Timeout to wait if recording has started, if it not started then onNotStarted
     * will be called in runnableCheckSpeechListener
     *
     * @see #checkSpeechRecognizerListenerResult()
     */
    private final int WAIT_FOR_RECOGNIZER_TIME = 1 * 1000;

    /**
     * Returns EditText of this composite view
     *
     * @return EditText of this composite view
     */
    public TextEditImpl getEditText()
    {
        if (view != null)
        {
            return (TextEditImpl)view.findViewById(R.id.etVoiceInput);
        }
        else
        {
            return null;
        }
    }

    public MyVoiceInputEditText(Context context)
    {
        super(context);
        init(context, null);
    }

    public MyVoiceInputEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public MyVoiceInputEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MyVoiceInputEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Initialize layout view from layout file
     *
     * @param context
     * @param attributeSet
     */
    private void init(Context context, AttributeSet attributeSet)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added to this view, and later
        // findViewById calls on this find them.
        view = inflater.inflate(R.layout.my_voice_input_edittext, this, true);
        microButton = view.findViewById(R.id.microButton);

        // Taken once at construction; onResume replaces it. The speech callbacks skip all UI work
        // while it is null.
        activity = DependencyRegistry.getInstance().activity();
        TextEditImpl etVoiceInput = view.findViewById(R.id.etVoiceInput);

        if (attributeSet != null)
        {
            // getIndexCount covers only attributes actually set in XML, so unset ones keep the
            // layout's defaults. The array must be recycled, as done below.
            TypedArray attributeArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.MyVoiceInputEditText);

            int count = attributeArray.getIndexCount();
            for (int i = 0; i < count; ++i)
            {
                int attr = attributeArray.getIndex(i);

                switch (attr)
                {
                    case R.styleable.MyVoiceInputEditText_android_inputType:
                        etVoiceInput.setInputType(attributeArray.getInt(attr, 0));
                        break;
                    case R.styleable.MyVoiceInputEditText_android_hint:
                        etVoiceInput.setHint(attributeArray.getString(attr));
                        break;
                    default:
                        Timber.d("Unknown attribute for " + getClass().toString() + ": " + attr);
                        break;
                }
            }
            attributeArray.recycle();
        }
        prepareInputFieldAndMicroButton(context);
    }

    /**
     * Stops voice input recording if recording run and hands the speech to text ui handler back to
     * the activity if it is the MainActivity
     */
    public void onPause()
    {
        // Stops the shared helper even when another field started it.
        DependencyRegistry.getInstance().speechHelper().stopListening();

        // if activity is MainActivity then it becomes the speech to text UI handler again
        if (DependencyRegistry.getInstance().activity() instanceof MainActivity)
            DependencyRegistry.getInstance().speechHelper().setSpeechToTextUIHandler((SpeechToTextHelper.ISpeechToTextUIHandler)DependencyRegistry.getInstance().activity());
    }

    /**
     * Initialize microButton, put microButton in black colored visible state and clear the hint
     * of the input field
     *
     * @param context
     */
    private void prepareInputFieldAndMicroButton(Context context)
    {
        // Init micro button
        if (microButton != null)
        {
            microButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_micro_black));
            microButton.setVisibility(View.VISIBLE);
            microButton.setOnClickListener(v -> {
                // The speech helper is shared; claiming it on every tap routes the callbacks to
                // this field instead of the activity or another field.
                DependencyRegistry.getInstance().speechHelper().setSpeechToTextUIHandler(this);
                // The flag only turns true in onReadyForSpeech, so a second tap before the
                // recognizer is ready takes the start branch again.
                if (isThisInputFieldListening)
                {
                    // if speech recognizer is in progress then switch micro button to black colored state and stop speech recognizer
                    ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_micro_black));
                    TextEditImpl etVoiceInput = findViewById(R.id.etVoiceInput);
                    if (etVoiceInput != null)
                    {
                        etVoiceInput.setHint("");
                    }
                    DependencyRegistry.getInstance().speechHelper().stopListening();
                    // Drops the pending one-second check so a manual stop does not show the
                    // failure toast.
                    handler.removeCallbacks(runnableCheckSpeechListener);

                }
                else
                {
                    // if speech recognizer is not in progress then switch micro button to grey colored state and start speech recognizer
                    ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_micro_grey));
                    DependencyRegistry.getInstance().speechHelper().startListening();
                    // Arms the one-second timeout. If onReadyForSpeech has not set the flag by
                    // then, onNotStarted resets the button and shows a toast.
                    checkSpeechRecognizerListenerResult();
                    TextEditImpl etVoiceInput = findViewById(R.id.etVoiceInput);
                    if (etVoiceInput != null) etVoiceInput.requestFocus();
                }
            });
        }

        // clear input field hint
        TextEditImpl etVoiceInput = findViewById(R.id.etVoiceInput);
        if (etVoiceInput != null)
        {
            etVoiceInput.setHint("");
        }
    }

    //---------------------------------------------------------------------------------------------------
    //--------------ISpeechToTextUIHandler methods handling/implementation--------------------------------
    //---------------------------------------------------------------------------------------------------

    /**
     * Clear input field and change its hint to the listening text to signal for voice input
     */
    @Override
    public void onReadyForSpeech()
    {
        // Set before posting to the UI thread, so a timeout check that runs first already sees it.
        isThisInputFieldListening = true;
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    TextEditImpl etVoiceInput = MyVoiceInputEditText.this.findViewById(R.id.etVoiceInput);
                    if (etVoiceInput != null)
                    {
                        etVoiceInput.setText("");
                        etVoiceInput.setHint(activity.getResources().getString(R.string.listening));
                    }
                }
            });
        }
    }

    /**
     * Stops the glow animation and, if final voice input results exists, puts them in input field
     *
     * @param value
     */
    @Override
    public void onVoiceInputResult(final String value)
    {
        // Only the most recent glow animation is referenced; cancelling it stops the glow on the
        // button.
        if (glowAnimation != null)
        {
            glowAnimation.cancel();
            glowAnimation = null;
        }

        isThisInputFieldListening = false;
        // Remove wait for CheckSpeechRecognizerListenerResult
        handler.removeCallbacks(runnableCheckSpeechListener);
        if (activity != null)
        {
            activity.runOnUiThread(() -> {
                TextEditImpl etVoiceInput = findViewById(R.id.etVoiceInput);
                if (etVoiceInput != null)
                {
                    etVoiceInput.setHint("");
                    // A null result leaves the field empty, as onReadyForSpeech left it.
                    if (value != null)
                    {
                        etVoiceInput.setText(value);
                        // Moves the caret to the end of the recognized text.
                        etVoiceInput.setSelection(value.length());
                    }
                }
            });
        }
    }

    @Override
    public void onEndOfSpeech()
    {
        // Unlike onVoiceInputResult, this also resets the micro button icon to black.
        isThisInputFieldListening = false;
        // Remove wait for CheckSpeechRecognizerListenerResult
        handler.removeCallbacks(runnableCheckSpeechListener);
        if (activity != null)
        {
            activity.runOnUiThread(() -> {
                ImageView mic = findViewById(R.id.microButton);
                if (mic != null)
                {
                    mic.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_micro_black));
                }

                TextEditImpl etVoiceInput = findViewById(R.id.etVoiceInput);
                if (etVoiceInput != null)
                {
                    etVoiceInput.setHint("");
                }
            });
        }
    }

    /**
     * Call if speech recognition did not start in time
     */
    @Override
    public void onNotStarted()
    {
        // No removeCallbacks here, because this is what the timeout runnable itself calls.
        isThisInputFieldListening = false;
        if (activity != null)
        {
            activity.runOnUiThread(() -> {
                ImageView mic = findViewById(R.id.microButton);
                if (mic != null)
                {
                    mic.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_micro_black));
                }
                TextEditImpl etVoiceInput = findViewById(R.id.etVoiceInput);
                if (etVoiceInput != null)
                {
                    etVoiceInput.setHint("");
                }

                ToastHandler.getToastInstance(activity, "Spracheingabe fehlgeschlagen", Toast.LENGTH_SHORT).show();
            });
        }
    }

    @Override
    public void onPartialResults(String value)
    {
        Timber.d("MyVoiceInputEditText.onPartialResults value: " + value);
        TextEditImpl etVoiceInput = (TextEditImpl)findViewById(R.id.etVoiceInput);
        if (activity != null && value != null && etVoiceInput != null)
        {
            activity.runOnUiThread(() -> {
                etVoiceInput.setHint("");

                // Skips a partial result already in the field, so repeated identical partials are
                // not appended twice.
                if (!etVoiceInput.getText().toString().contains(value))
                {
                    etVoiceInput.append(value);
                    etVoiceInput.setSelection(value.length());
                }
            });
        }
    }

    @Override
    public void onRmsChanged(float rmsdB)
    {
        // Maps level to alpha. A negative level gives 0.2. A level between 0 and 1 gives 0.3 up to
        // 1.3, with anything over 0.7 set to 0.6. A level of 0 or 1 and above gives at least 0.7,
        // capped at 1.0; for example, 0.5 + 0.7 = 1.2 becomes 1.0.
        float calculatedNewAlphaValue = 0.2f;
        Timber.d("MyVoiceInputEditText.onRmsChanged value: " + rmsdB);

        double tmp_d = rmsdB;
        if (rmsdB < 0.0)
        {
            calculatedNewAlphaValue = 0.2f;
        }
        else if (tmp_d < 1.00 && tmp_d > 0.0)
        {
            calculatedNewAlphaValue = random.nextFloat() + 0.3f;
            if (calculatedNewAlphaValue > 0.7f)
                calculatedNewAlphaValue = 0.6f;
        }
        else
        {
            calculatedNewAlphaValue = random.nextFloat() + 0.7f;
            if (calculatedNewAlphaValue > 1.0f)
                calculatedNewAlphaValue = 1.0f;
        }

        Timber.d("MyVoiceInputEditText.onRmsChanged calculated value: " + calculatedNewAlphaValue);
        // Only values above 0.6 glow, so quiet input animates only when the random value lands
        // between 0.6 and 0.7.
        if (microButton != null && calculatedNewAlphaValue > 0.6f)
        {
            // Fades from full opacity to the computed alpha and, with one REVERSE repeat, back
            // again. Each call starts a new animation on the button.
            glowAnimation = new AlphaAnimation(1.0f, calculatedNewAlphaValue);
            glowAnimation.setInterpolator(new LinearInterpolator());
            glowAnimation.setRepeatCount(1);
            glowAnimation.setRepeatMode(Animation.REVERSE);
            microButton.startAnimation(glowAnimation);
        }
    }

    /**
     * Runnable which will be start in time WAIT_FOR_RECOGNIZER_TIME after start voice input if it
     * not be canceled because recording was started in time
     *
     * @see #checkSpeechRecognizerListenerResult()
     */
    private Runnable runnableCheckSpeechListener = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on the looper of the thread that built this view, through the field's Handler.
            if (!isThisInputFieldListening)
            {
                onNotStarted();
            }
        }
    };

    /**
     * Start timer to wait for start voice input recording if it not be canceled because recording
     * was started in time
     */
    private void checkSpeechRecognizerListenerResult()
    {
        // Repeated taps can post this more than once; removeCallbacks removes every pending copy.
        handler.postDelayed(runnableCheckSpeechListener, WAIT_FOR_RECOGNIZER_TIME);
    }
    //---------------------------------------------------------------------------------------------------
    //--------------ISpeechToTextUIHandler methods handling/implementation end----------------------------
    //---------------------------------------------------------------------------------------------------

    public void onResume(Activity activity)
    {
        // Later callbacks use this activity for runOnUiThread and for resources.
        this.activity = activity;
    }
}
