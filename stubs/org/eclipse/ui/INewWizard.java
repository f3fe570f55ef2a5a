// Stand-in for the IDE: marker of a wizard offered in the New menu.
package org.eclipse.ui;

public interface INewWizard {
}
