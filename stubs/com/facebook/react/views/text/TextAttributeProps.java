// Stand-in for React Native (com.facebook.react.views.text.TextAttributeProps): UNSET marks a text
// attribute not given.
package com.facebook.react.views.text;

public class TextAttributeProps {
    public static final int UNSET = -1;
}
