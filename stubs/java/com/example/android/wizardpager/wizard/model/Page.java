/*
 * Stand-in for WizardPager's wizard model: a page of a wizard. The project only names the type
 * (as the bound of its wizard models' page type), so it has no members.
 */
package com.example.android.wizardpager.wizard.model;

public abstract class Page<P extends Page<P>> {
}
