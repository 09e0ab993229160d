package com.evdator.joom.gui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.message.SimpleValidationMessage;
import com.jgoodies.validation.util.DefaultValidationResultModel;
import com.jgoodies.validation.util.ValidationUtils;
import com.jgoodies.validation.view.ValidationComponentUtils;
import com.evdator.joom.model.LoginModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * PresentationModel for binding GUI controls to LoginModel data.
 * 
 * 
 */
@SuppressWarnings("serial")
public class LoginPresentationModel extends PresentationModel {
	/**
	 * The one result model, shown by label5 in the dialog and replaced on each validation.
	 */
	private ValidationResultModel validationModel = new DefaultValidationResultModel();

	public LoginPresentationModel(LoginModel bean) {
		super(bean);
	}

	/**
	 * Builds a fresh result on each call. Each message is keyed by the property it concerns.
	 */
	public ValidationResult validate() {
		ValidationResult validationResult = new ValidationResult();

		// Assumes String properties. isEmpty accepts only null or "", so a name made of spaces
		// passes.
		if (ValidationUtils.isEmpty((String) getValue("username"))) {
			validationResult.add(new SimpleValidationMessage(
					"Please, fill your username.", Severity.ERROR, "username"));
		}
		if (ValidationUtils.isEmpty((String) getValue("password"))) {
			validationResult.add(new SimpleValidationMessage(
					"Please, fill your password.", Severity.ERROR, "password"));
		}
		Boolean createSession = (Boolean) getValue("createSession");
		// Unboxing requires createSession to be non-null. The session id is checked only when
		// joining.
		if (!createSession) {
			if (ValidationUtils.isEmpty((String) getValue("sessionId"))) {
				validationResult
						.add(new SimpleValidationMessage(
								"Please, fill the session id you want to join.",
								Severity.ERROR, "sessionId"));
			}
		}
		return validationResult;
	}

	/**
	 * Updates the result without recoloring components, unlike ValueUpdateHandler.
	 */
	public void updateValidationModel() {
		ValidationResult result = validate();
		validationModel.setResult(result);
	}

	public void initEventHandling(JPanel panel) {
		PropertyChangeListener handler = new ValueUpdateHandler(panel);
		// Listens both to property changes of the current bean and to the bean being replaced.
		addBeanPropertyChangeListener(handler);
		getBeanChannel().addValueChangeListener(handler);
	}

	public ValidationResultModel getValidationModel() {
		return validationModel;
	}

	/**
	 * Listens to property changes in the bean and value changes in the presentation model. Updates the
	 * validation result and the severity display of the panel's components.
	 */
	public class ValueUpdateHandler implements PropertyChangeListener {
		private JPanel panel;

		/**
		 * Constructs a ValueUpdateHandler for the specified panel.
		 * 
		 * @param panel
		 *            the panel whose components show the validation state
		 */
		public ValueUpdateHandler(JPanel panel) {
			this.panel = panel;
		}

		/**
		 * The observed binding has changed, update the validation state.
		 * 
		 * @param e
		 *            the event describing the change
		 */
		public void propertyChange(PropertyChangeEvent e) {
			updateComponents();
		}

		/**
		 * Updates the components after a property has changed in the bean or the presentation model.
		 */
		private void updateComponents() {
			ValidationResult result = validate();
			validationModel.setResult(result);
			// The result is stored first, then the panel's severity markers and backgrounds are
			// repainted from it.
			ValidationComponentUtils.updateComponentTreeSeverity(panel, result);
			ValidationComponentUtils.updateComponentTreeSeverityBackground(panel, result);
		}

	}

}
