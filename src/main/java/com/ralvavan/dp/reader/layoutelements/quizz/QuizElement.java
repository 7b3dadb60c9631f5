/*
 * Hosts a quiz inside a page layout element. When shown, it builds the concrete quiz from the
 * description's type id through a factory and starts it on the handler. After that it forwards
 * load, scale, item clicks and named actions to the quiz, skipping each forward while no quiz
 * exists. With auto sync on, answers are saved before the hidden state is updated and loaded after
 * visibility is refreshed. Actions of type elementQuizIdentifier are executed from the handler,
 * and the first result they load supplies the quiz number.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ElementQuizFactory;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.StyledTextLayoutElement;

import java.util.List;
import java.util.Map;

public class QuizElement extends LayoutElement<StyledTextLayoutElement> implements AdapterView.OnItemClickListener, ActionListLoadListener<Map<String, String>> {

    /**
     * Null until the runnable posted by onStartShow runs setupQuiz, and stays null if the factory
     * gives no quiz.
     */
    private ILEElementQuiz           elementQuiz;
    private String                   quizId;
    private QuizEventWellListener    eventListener;
    private Integer                  quizNumber;
    /**
     * Set when a user-triggered save or load action runs; autoSave and autoLoad leave them
     * unchanged, and only the setters clear them.
     */
    private boolean                  saveTouch;
    private boolean                  loadTouch;

    public QuizElement(Context context)
    {
        super(context);
        initEventWellListener();
        saveTouch = false;
        loadTouch = false;
    }

    public void initEventWellListener() {
        eventListener = new QuizEventWellListener(this);
    }

    /**
     * Requires an Activity context because of the window cast below; setup on the created quiz
     * runs only when the factory returned one.
     */
    private void setupQuiz(){
        setBackgroundColor(AnswerSettings.getBackgroundColor());
        elementQuiz = ElementQuizFactory.getInstance().createElement(getLayoutElementDescription().getTypeId(), getContext(), this);
        quizId = getLayoutElementDescription().getFontFamily();

        // Resize the quiz when the keyboard appears
        ((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (elementQuiz != null) {
            elementQuiz.setup();
        }
    }

    @Override
    public void onStartShow() {

        // Setup and start are deferred to the handler, so right after onStartShow returns the quiz
        // is still null and onLoad or incoming actions are ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupQuiz();
                if (elementQuiz != null) {
                    elementQuiz.start();
                }
            }
        });
    }

    @Override
    public void onStartHide() {

    }

    @Override
    public void onLoad() {
        // Does nothing if called before the runnable posted by onStartShow has run, or if no quiz
        // was created.
        if (elementQuiz != null) {
            elementQuiz.load();
            this.elementQuiz.refresh();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    protected void refreshVisibility()
    {
        super.refreshVisibility();

        // With auto sync, answers are reloaded each time visibility is refreshed, after the base
        // class has done its work.
        if ( AnswerSettings.isAutoSync() == true && elementQuiz != null )
            elementQuiz.loadAnswers();
    }


    @Override
    protected boolean updateHiddenState()
    {
        // With auto sync, answers are saved before the base class updates the hidden state, whose
        // result is returned unchanged.
        if ( AnswerSettings.isAutoSync() == true && elementQuiz != null )
            elementQuiz.saveAnswers();

        return super.updateHiddenState();
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
        if (elementQuiz != null)
            elementQuiz.setFactorScale(handler, factorScale);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return eventListener;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (elementQuiz != null)
            elementQuiz.selectItem(position);
    }

    public void hideQuiz(){
        if (elementQuiz != null)
            elementQuiz.hide();

    }

    /**
     * Returns the text size of the description's image style when that style exists, otherwise the
     * given value; 12 with an image style of size 18 gives 18.
     */
    public float resolveDimension(float value) {
        TextStyle image = getLayoutElementDescription().getImage();
        if (image != null && Float.valueOf(image.getTextSize()) != null) {
            value = getLayoutElementDescription().getImage().getTextSize();
        }
        return value;
    }

    /**
     * Until a loaded elementQuizIdentifier result sets quizNumber, it is null and this returns the
     * text "null"; after a number of 3 it returns "3".
     */
    public String getQuizNumberText() {
        return quizNumber + "";
    }

    /**
     * Dispatches on the action type name; save and load also raise the touch flags while their
     * auto variants do not, and any other name, or a missing quiz, does nothing.
     */
    public void handleAction(AveGenAction aveGenAction) {
        if (elementQuiz != null && aveGenAction.getTypeName().equals( "save")) {
            saveTouch = true;
            elementQuiz.saveAnswers();
        } else if (elementQuiz != null && aveGenAction.getTypeName().equals( "autoSave")) {
            elementQuiz.saveAnswers();
        } else if (elementQuiz != null && aveGenAction.getTypeName().equals( "show")) {
            elementQuiz.showAnswers();
        } else if (elementQuiz != null && aveGenAction.getTypeName().equals( "reset")) {
            elementQuiz.reset();
        } else if (elementQuiz != null && aveGenAction.getTypeName().equals( "load")) {
            loadTouch = true;
            elementQuiz.loadAnswers();
        } else if (elementQuiz != null && aveGenAction.getTypeName().equals( "autoLoad")) {
            elementQuiz.loadAnswers();
        } else if (elementQuiz != null && aveGenAction.getTypeName().equals( "stopEdition")) {
            elementQuiz.stopEdition();
        }
    }

    @Override
    public void onViewAction(final View view, final AveGenAction aveGenAction) {
        // Showing a result or score needs the view to be a QuizzLayoutElement; check still
        // verifies answers when the view is something else.
        if (aveGenAction.getTypeName().equals( "check")) {
             if (elementQuiz != null) {
                 elementQuiz.checkAnswers();
                 if(view instanceof QuizzLayoutElement){
                     elementQuiz.showResult((QuizzLayoutElement) view);
                 }
             }
         } else if (aveGenAction.getTypeName().equals( "getScore") && elementQuiz != null && view instanceof QuizzLayoutElement){
             elementQuiz.showScore((QuizzLayoutElement) view);
         }

        // Every other action, check and getScore included, also goes to handleAction, where those
        // two match no name. elementQuizIdentifier instead runs an executor from the handler that
        // reports back to onActionsLoaded.
        if (aveGenAction.getTypeName().equals("elementQuizIdentifier")) {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    ActionExecutor actionExecutor = new ActionExecutor(aveGenAction);
                    actionExecutor.setLoadListener(QuizElement.this);
                    actionExecutor.execute();
                }
            };

            handler.post(runnable);
        } else {
            handleAction(aveGenAction);
        }
    }

    @Override
    public void onActionsLoaded(AveGenAction aveGenAction,List<Map<String, String>> list) {
        // Only the first map of a non-empty list is read; a "number" entry of "7" sets quizNumber
        // to 7, while text that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        if ( aveGenAction.getTypeName().equals("elementQuizIdentifier") && list != null && list.size() > 0  )
        {
            final List<Map<String, String>> result = list;

            Map<String, String> map = result.get(0);
            if(map != null) {
                if (map.size() > 0) {
                    if (map.get("number") != null) {
                        quizNumber = Integer.valueOf(map.get("number"));
                    }
                }
            }
        }
    }

    public String getElementQuizId() {
        return quizId;
    }

    public void setElementQuizId(String quizId) {
        this.quizId = quizId;
    }

    public ILEElementQuiz getLEElementQuiz() {
        return elementQuiz;
    }

    public boolean isSaveTouch() {
        return saveTouch;
    }

    public void setSaveTouch(boolean saveTouch) {
        this.saveTouch = saveTouch;
    }

    /**
     * Reports whether a user load action has run since the flag was last cleared through
     * setLoadTouch.
     */
    public boolean initialize() {
        return loadTouch;
    }

    public void setLoadTouch(boolean loadTouch) {
        this.loadTouch = loadTouch;
    }
}
