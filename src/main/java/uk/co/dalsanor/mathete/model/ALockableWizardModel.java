/*
 * Abstract layer over AbstractWizardModel that adds no members and passes its page and list type
 * parameters through unchanged.
 */
package uk.co.dalsanor.mathete.model;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;
import com.example.android.wizardpager.wizard.model.Page;

public abstract class ALockableWizardModel<P extends Page<P>, PL>
        extends AbstractWizardModel<P, PL> {
}
