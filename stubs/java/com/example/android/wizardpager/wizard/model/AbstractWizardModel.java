/*
 * Stand-in for WizardPager's wizard model: the base of the project's wizard models
 * (ALockableWizardModel), typed by page and page list. The project calls none of its members.
 */
package com.example.android.wizardpager.wizard.model;

public abstract class AbstractWizardModel<P extends Page<P>, PL> {
}
