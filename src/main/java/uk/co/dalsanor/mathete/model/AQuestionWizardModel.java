/*
 * Abstract wizard model that adds a question type Q, which must be both an IQuestion and
 * Parcelable, on top of the lockable model's page types. It declares no members of its own.
 */
package uk.co.dalsanor.mathete.model;

import android.os.Parcelable;

import com.example.android.wizardpager.wizard.model.Page;

import uk.co.dalsanor.mathete.question.IQuestion;

public abstract class AQuestionWizardModel<P extends Page<P>, PL, Q extends IQuestion & Parcelable>
        extends ALockableWizardModel<P, PL> {

    public AQuestionWizardModel() {}
}
