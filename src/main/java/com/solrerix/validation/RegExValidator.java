package com.solrerix.validation;

public class RegExValidator extends AbstractValidator
{
  private IValidatableValue _valueProvider;
  private String _regEx;

  /**
   * Primary constructor to set value provider that gets the value that the validation
   * is checked against.
   *
   * @param valueProvider ValueProvider for the value to be validated.
   * @param regEx         RegEx string that this value is checked against.
   */
  public RegExValidator(IValidatableValue valueProvider, String regEx)
  {
    // set up validation and provider
    _valueProvider = valueProvider;
    _regEx = regEx;
  }

  @Override
  public boolean isValid()
  {
    boolean valid = true;

    String value = _valueProvider.getValidatableValue();
    // Null and whitespace-only values pass; pair this with RequiredValidator to reject them.
    if (value != null && !value.trim().equals(""))
    {
      // matches requires the whole string to match, and a null regex makes it throw.
      valid = value.matches(_regEx);
    }

    return valid;
  }
}
