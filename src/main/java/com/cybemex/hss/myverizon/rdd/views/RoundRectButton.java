package com.cybemex.hss.myverizon.rdd.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import unnamed.Attrs;
import unnamed.Colors;
import unnamed.FontManager;
import unnamed.PermissionUtil;
import unnamed.Styleables;
import unnamed.Styles;

/**
 * This class defines a customizable button with text and a rounded rectangle background. 
 * All of the button attributes are initially defined by {@link Styleables} styleable XML attributes 
 * and processed by {@link #readStyleAttributes(TypedArray)} in the constructor. By default 
 * {@link Attrs#roundRectButtonStyle} is applied as default style attribute to this 
 * button.
 * The initial look of the button is defined by the {@link #buttonState} field:
 * 
 *             <ul>
 *                 <li>2            - draws the button with highlight colors.</li>
 *                 <li>3 and 4      - specifies button is disabled. </li>
 *                 <li>any other    - draws the button with default colors.</li>
 *             </ul>
 *             
 *  Text value of the button is defined by the {@link #text} field. 
 *  If the text attribute is missing, no text is set on this view by the style.
 */
@SuppressLint("AppCompatCustomView")
public class RoundRectButton extends Button 
{

    /**
     * Caller's context.
     */
    public Context context;
    
    /**
     * Button text value.
     */
    public String text = null;
    
    /**
     * Default button background color. 
     */
    public int defaultBackgroundColor = Color.WHITE;
    
    /**
     * Background color of the button 
     * in normal state. 
     */
    public int backgroundColorNormal;
    
    /**
     * Default button background color in highlight state. 
     */
    public int defaultFocusBackgroundColor = Color.RED;
    
    /**
     * Background color of the button 
     * in highlight state. 
     */
    public int backgroundColorHighlight;
    
    /**
     * Default button text color. 
     * Initial value is 
     * {@link Color#RED}
     */
    public int defaultTextColor = Color.RED;
    
    /**
     * Button text color when button is in 
     * normal state. 
     */
    public int textColorNormal;
    
    /**
     * Default button text color when button is in 
     * highlight state. Initial value 
     * is {@link Color#WHITE}.
     */
    public int defaultTextColorPressed = Color.WHITE;
    
    /**
     * Button text color in 
     * highlight state. 
     */
    public int textColorHighlight;
    
    
    /**
     * Default button text size. 
     * Initial value is 
     * 12.
     */
    public int defaultTextSize = 12;    
    
    /**
     * Button text gravity. Initial value   
     * is  
     * 17.
     */
    public int defaultTextGravity = 17;
    
    /**
     * Default button border color. 
     * Initial value is 
     * {@link Color#RED}.
     */
    public int defaultBorderColor = Color.RED;
    
    /**
     * Button border color when button is in normal state. 
     */
    public int borderColorNormal; 
    
    /**
     * Button border color when button is in highlight state. 
     */
    public int borderColorHighlight;
        
    /**
     * Button border color when button is in disabled state. 
     */
    public int borderColorDisabled;
    
    /**
     * Default button border color in highlight 
     * state. Initial value 
     * is {@link Color#RED}.
     */
    public int defaultPressedBorderColor = Color.RED;
    
    /**
     * Button border width. 
     */
    public int borderWidth;
    
    /**
     * Default button border width. Initial value 
     * is 0.
     */
    public int defaultBorderWidth = 0;
    
    /**
     * Default button border corner radius. Initial value 
     * is 50.
     */
    public int defaultRadius = 50;
    
    /**
     * Corner radius in pixels, applied to both the normal and pressed drawables.
     */
    public int radius;    
    
    /**
     * Button state: 1 normal, 2 activated, 3 and 4 disabled. It is saved and restored with the
     * instance state.
     */
    public int buttonState = 1;
     
    /**
     * Represents the customized PressedDrawable object 
     * for the given RoundRectButton view. 
     */
    public GradientDrawable pressedDrawable;
    
    /**
     * Represents the customized default Drawable object 
     * for the given RoundRectButton view. Default drawable 
     * and pressed drawable together build the background 
     * style of this button.
     */
    public GradientDrawable defaultDrawable;
    
    /**
     * Represents the customized current ButtonStateDrawable 
     * object for the given RoundRectButton view. ButtonStateDrawable 
     * property is designed to change the pressed state background 
     * style of this button. 
     */
    public ButtonStateDrawable states;
    
    /**
     * True if button state can be persistent between cycles.  
     */
    public boolean saveEnabled = true;
    
    /**
     * Custom typeface loaded from {@link #fontName}.  
     */
    public Typeface typeface;

    /**
     * Represents the font name.  
     */
    public String fontName;
    
    public RoundRectButton(Context context, AttributeSet attrs)
    {
        // The theme attribute supplies the default style for buttons created from XML.
        this(context, attrs, Attrs.roundRectButtonStyle);
    }

    public RoundRectButton(Context context, AttributeSet attrs, int i)
    {
        super(context, attrs, i);
        this.context = context;
        // The last argument is the style used when neither the XML nor the theme attribute
        // supplies a value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                Styleables.RoundRectButtonAttrs, i,
                Styles.RoundRectButtonStyleLarge);
        readStyleAttributes(typedArray);
        typedArray.recycle();
        initialize();
        // This runs only when the view ended up disabled. It calls the overridden
        // setEnabled(false), which replaces the colors read from the style with the disabled
        // resource colors and rebuilds the background.
        if (!isEnabled()) {
			setEnabled(false);
		}
    }

    /**
     * Set styleable attributes in group into respective fields of this object. 
     * It is called by ctor {@link #RoundRectButton(Context, AttributeSet, int)}.
     */
    public final void readStyleAttributes(TypedArray attrs) 
    {

    	// Resource defaults must be loaded before the getColor calls below so they act as
    	// fallbacks. Otherwise the field initializers such as Color.RED would be used.
    	this.loadDefaultColors();
    	 
    	backgroundColorNormal = attrs.getColor
        		(Styleables.RoundRectButtonAttrs_rrb_defaultColor, 
        				this.defaultBackgroundColor); 
    	backgroundColorHighlight = attrs.getColor
        		(Styleables.RoundRectButtonAttrs_rrb_focusColor, 
                		this.defaultFocusBackgroundColor); 
    	
        textColorNormal = attrs.getColor
        		(Styleables.RoundRectButtonAttrs_rrb_textColor, 
                		this.defaultTextColor);
        textColorHighlight = attrs.getColor
        		(Styleables.RoundRectButtonAttrs_rrb_text_focusedColor,
                		this.defaultTextColorPressed);
        
        borderColorNormal = attrs.getColor
        		(Styleables.RoundRectButtonAttrs_rrb_borderColor,
                		this.defaultBorderColor);
        borderColorHighlight = attrs.getColor(
                Styleables.RoundRectButtonAttrs_rrb_borderColorPressed,
                        this.defaultPressedBorderColor);
        
        // getDimension returns pixels as a float, and the cast truncates, so 2.75px becomes 2. The
        // default width and radius fallbacks are used as raw pixels, with no dp conversion.
        borderWidth = (int)attrs.getDimension(
                Styleables.RoundRectButtonAttrs_rrb_borderWidth,
                        this.defaultBorderWidth);        
        
        radius = (int)attrs.getDimension(
                Styleables.RoundRectButtonAttrs_rrb_radius,
                        this.defaultRadius);  
        
        // Without the attribute the state is 1, which applyButtonState treats as normal, not
        // activated.
        buttonState = attrs.getInt
        		(Styleables.RoundRectButtonAttrs_rrb_buttonState, 
        				1);
        saveEnabled = attrs.getBoolean(
                Styleables.RoundRectButtonAttrs_rrb_saveEnabled, true);
        
        String temp = attrs.getString(Styleables.RoundRectButtonAttrs_rrb_text);
        fontName = attrs.getString(Styleables.RoundRectButtonAttrs_rrb_fontName);
        // Unlike the other colors, the disabled border fallback is read from resources here, not
        // taken from a default field.
        borderColorDisabled = attrs.getColor(Styleables.RoundRectButtonAttrs_rrb_borderColorDisabled,
        		PermissionUtil.getColor(context, Colors.round_rect_btn_border_color_disabled));
       
        // An absent rrb_text attribute leaves text as it was, so no text is pushed to the view
        // later.
        if (temp != null)
        {
        	text = temp;
        }
	}
	
    /**
     * First it sets layout properties of this button. Then sets button 
     * background style, button text value, button typeface, the button 
     * state and the 'save button state enabled' option.   
     */
    public final void initialize()
    {   	
        // Order matters. applyButtonState may replace the background built here (activated) or
        // rebuild it (disabled), so it must run after buildBackground.
        applyDefaultLayout();
        
        buildBackground();
        
        applyTextAndFont();
        
        applyButtonState();
    	
        // This stores the flag in a field and passes it on to the superclass.
        setSaveEnabled(saveEnabled);
    }
    
    /**
     * Centers the text and makes the button clickable and focusable.
     */
    public final void applyDefaultLayout()
    {
	    setGravity(Gravity.CENTER);
        
        setClickable(true);

        setFocusable(true);
    }

	/**
	 * Loads the default color values from the color resources.
	 */
	public void loadDefaultColors(){
		defaultBackgroundColor = PermissionUtil.getColor(context, 
				Colors.round_rect_btn_bg_color_default);

		defaultFocusBackgroundColor = PermissionUtil.getColor(context, 
				Colors.round_rect_btn_bg_color_focused);
        
		defaultTextColorPressed = PermissionUtil.getColor(context, 
				Colors.round_rect_btn_text_color_focused);
            
        defaultTextColor = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_text_color_default);
            
        defaultBorderColor = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_border_color_default);
            
        defaultPressedBorderColor = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_border_color_focused);
	}

	public int getBackgroundColorHighlight() {
		return backgroundColorHighlight;
	}
	
	public int getBackgroundColorNormal() {
		return backgroundColorNormal;
	}

	public int getBorderColorDisabled() {
		return borderColorDisabled;
	}

	public int getBorderColorHighlight() {
		return borderColorHighlight;
	}

	public int getBorderColorNormal() {
		return borderColorNormal;
	}
	
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Returns the context variable of class.
	 * @return context.
	 */
	public Context getButtonContext() {
		return context;
	}

	/**
	 * Returns {@link #buttonState} integer id reference.
	 * @return buttonState.
	 */
	public int getButtonState() {
		return buttonState;
	}
		
	public int getDefaultBackgroundColor() {
		return defaultBackgroundColor;
	}

	public int getDefaultBorderColor() {
		return defaultBorderColor;
	}

	public int getDefaultBorderWidth() {
		return defaultBorderWidth;
	}
	
	public GradientDrawable getDefaultDrawable() {
		return defaultDrawable;
	}

	public int getDefaultFocusBackgroundColor() {
		return defaultFocusBackgroundColor;
	}
	
	public int getDefaultPressedBorderColor() {
		return defaultPressedBorderColor;
	}
	
	public int getDefaultRadius() {
		return defaultRadius;
	}
	
	public int getDefaultTextColor() {
		return defaultTextColor;
	}

	public int getDefaultTextColorPressed() {
		return defaultTextColorPressed;
	}	

	public int getDefaultTextGravity() {
		return defaultTextGravity;
	}	
    
	public int getDefaultTextSize() {
		return defaultTextSize;
	}
	
	public String getFontName() {
		return fontName;
	}
	
	public GradientDrawable getPressedDrawable() {
		return pressedDrawable;
	}
	
	public int getRadius() {
		return radius;
	}

	public ButtonStateDrawable getStates() {
		return states;
	}
	
	@Override
	public String getText() {
		return super.getText() == null ? null : super.getText().toString();
	}
	
	public int getTextColorHighlight(){
		return textColorHighlight;
	}
	
	public int getTextColorNormal(){
		return textColorNormal;
	}
	
	public Typeface getTypeFace(){
		return typeface;
	}
    
	/**
	 * Sets button colors to applicable disabled state property.
	 */
	public void applyDisabledColors(){
		// State 4 keeps the default background and changes only the text color. Any other state,
		// such as 3, switches to the disabled background as well.
		if(buttonState == 4){ 
			this.backgroundColorNormal = PermissionUtil.getColor(context, 
	    			Colors.round_rect_btn_bg_color_default);
			
        	this.textColorNormal = PermissionUtil.getColor(context, 
        			Colors.round_rect_btn_text_color_normal_disabled);
			
        }else{
        	this.backgroundColorNormal = PermissionUtil.getColor(context, 
        			Colors.round_rect_btn_bg_color_disabled);
			
        	this.textColorNormal = PermissionUtil.getColor(context, 
        			Colors.round_rect_btn_text_color_disabled);
        }

        // The disabled border replaces the normal border. buildBackground then strokes with it
        // only if it is nonzero.
        this.borderColorNormal = this.borderColorDisabled;

	}
	
	/**
	 * Sets button colors to applicable enabled properties.
	 */
	public void applyEnabledColors(){
		// Every enabled color is reloaded from resources, so values read from the style or set by
		// setters are overwritten on each enable.
		this.backgroundColorNormal = PermissionUtil.getColor(context, 
    			Colors.round_rect_btn_bg_color_default);

        this.backgroundColorHighlight = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_bg_color_focused);

        this.textColorHighlight = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_text_color_focused);
         
        this.textColorNormal = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_text_color_default);
        
        this.borderColorNormal = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_border_color_default);
        
        this.borderColorHighlight = PermissionUtil.getColor(context, 
        		Colors.round_rect_btn_border_color_focused);

	}
	
	/**
	 * @return True if button state can be persistence between cycles.
	 */
	@Override
	public boolean isSaveEnabled() 
	{
		return saveEnabled;
	}
	
	/**
	 *Builds background drawable using the appropriate color values.
	 */
	public void buildBackground(){

		this.defaultDrawable = new GradientDrawable();

	    this.defaultDrawable.setCornerRadius(radius);
	    this.defaultDrawable.setColor(backgroundColorNormal);



		// A border color of 0, which is fully transparent, means no stroke is drawn at all.
		if (borderColorNormal != 0)
		{
			this.defaultDrawable.setStroke(borderWidth, borderColorNormal);
		}

		this.pressedDrawable = new GradientDrawable();

	    this.pressedDrawable.setCornerRadius(radius);
	    this.pressedDrawable.setColor(backgroundColorHighlight);


		// The pressed stroke depends on the normal border color, not the highlight one. With no
		// normal border, the pressed state has no border either.
		if (borderColorNormal != 0)
		{
			this.pressedDrawable.setStroke(borderWidth, borderColorHighlight);
		}

		states = new ButtonStateDrawable();

		// A highlight color of 0 leaves out the pressed and activated entries, so the button shows
		// no press feedback.
		if (backgroundColorHighlight != 0)
		{
			states.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
			states.addState(new int[] { android.R.attr.state_activated }, pressedDrawable);
		}

		// The empty state set matches every state. StateListDrawable picks the first matching
		// entry, so this catch-all must be added last.
		states.addState(new int[] {}, this.defaultDrawable);
		this.setBackground(states);

	}
		
	/**
	 * Sets the correct text and typeface values to the given view.
	 */
	public final void applyTextAndFont()
	{
		if (text != null)
		{
	       setText(text);
		}
		
		setTypeface(this.fontName);
	}
	
	/**
	 * Applies {@link #buttonState}: 2 activates the button, 3 and 4 disable it, 
	 * any other value shows it in normal state.
	 */
	public void applyButtonState(){
		switch(buttonState){

			case 1:
				this.setActivated(false);
				break;
			case 2:
				this.setActivated(true);
				break;
			case 3:
				this.setEnabled(false);
				break;
			case 4:
				this.setEnabled(false);
				break;
			default:
				this.setActivated(false);
		}
	}
	
	/**
	 * Applies the custom typeface, if any.
	 */
	public final void applyCustomTypeface()
	{

		if(this.typeface != null)
		{
	       setTypeface(this.typeface);
		}
	}
    
	/**
	 * Overrides superclass method. Applies the button setup again when the 
	 * view is attached to a window.
	 */
	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		// Setup runs again each time the view is attached, so fields changed through setters after
		// construction take effect on attach. Background and text color are rebuilt from the
		// current fields.
		this.initialize();
	}

	/**
	 * Restores the state of the view with the button state details.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) 
	{
		if ( state != null )
		{
			// The cast assumes the parcelable came from onSaveInstanceState of this class.
			// Restoring the state reapplies the stored buttonState.
			ButtonSavedState savedState = (ButtonSavedState)state;
			super.onRestoreInstanceState(savedState.getSuperState());
			this.setButtonState(savedState.buttonState);
		}
	}
	
	/**
	 * Override the method to get the view state saved and add more details 
	 * to that.
	 */
	@Override
	public Parcelable onSaveInstanceState() 
	{
		Parcelable superState = super.onSaveInstanceState();
		ButtonSavedState savedState = new ButtonSavedState(superState);
		savedState.buttonState = this.buttonState;
		
		return savedState;
	}
	
	/**
	 * Applies the highlight or the normal background and text color.
	 * @param value true to show the button in activated state. 
	 */

	@Override
	public void setActivated(boolean value){

		// super.setActivated runs last, so isActivated() inside setEnabled still reports the
		// previous value. Enabling first also rebuilds states before the background is swapped.
		if (value) {
			this.setEnabled(value);

			// While activated, the plain pressed drawable replaces the state list, so touch states
			// no longer change the look until it is deactivated.
			this.setBackground(this.pressedDrawable);


			setTextColor(textColorHighlight);
		} else {

			// Restores the state list built by the latest buildBackground call.
			this.setBackground(this.states);

			setTextColor(textColorNormal);
		}
		super.setActivated(value);
	}

	/**
	 * Sets the disabled or enabled properties.
	 * @param isEnabled represents the boolean value to 
	 * set the default button state to. 
	 */
	public void setActiveDisable(boolean isEnabled) 
	{
		// The button is deactivated first so that the state list, rather than the pressed
		// drawable, is the background that gets rebuilt.
		if (isActivated()) {
			this.setActivated(false);
		}

		// Here true applies the disabled colors and false the enabled ones, the reverse of
		// setEnabled.
		if (isEnabled) {
			applyDisabledColors();
		} else {
			applyEnabledColors();
		}

		buildBackground();

		super.setEnabled(isEnabled);
		
	} 

	public void setBackgroundColorHighlight(int backgroundColorHighlight) {
		this.backgroundColorHighlight = backgroundColorHighlight;
	}

	public void setBackgroundColorNormal(int backgroundColorNormal) {
		this.backgroundColorNormal = backgroundColorNormal;
	}

	public void setBorderColorDisabled(int borderColorDisabled) {
		this.borderColorDisabled = borderColorDisabled;
	}

	public void setBorderColorHighlight(int borderColorHighlight) {
		this.borderColorHighlight = borderColorHighlight;
	}

	public void setBorderColorNormal(int borderColorNormal) {
		this.borderColorNormal = borderColorNormal;
	}
	

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	/**
	 * Sets the button state and applies the appropriate properties to the button.
	 */
	public void setButtonState(int _buttonState){
		if ((buttonState == 3 || buttonState == 4) && !isEnabled()) {
			this.setEnabled(true);
		}
		buttonState = _buttonState;
		applyButtonState();
	}

	/**
	 * Sets instance of context variable in the class with parameter 
	 * provided.
	 * @param c represents the context used to resolve colors and fonts. 
	 */
	public void setContext(Context c)
	{
		context = c;
	}
	
	public void setDefaultBackgroundColor(int defaultBackgroundColor) {
		this.defaultBackgroundColor = defaultBackgroundColor;
	}

	public void setDefaultBorderColor(int defaultBorderColor) {
		this.defaultBorderColor = defaultBorderColor;
	}
	
	public void setDefaultBorderWidth(int defaultBorderWidth) {
		this.defaultBorderWidth = defaultBorderWidth;
	}

	public void setDefaultDrawable(GradientDrawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}
	
	public void setDefaultFocusBackgroundColor(int defaultFocusBackgroundColor) {
		this.defaultFocusBackgroundColor = defaultFocusBackgroundColor;
	}

	public void setDefaultPressedBorderColor(int defaultPressedBorderColor) {
		this.defaultPressedBorderColor = defaultPressedBorderColor;
	}
	
	public void setDefaultRadius(int defaultRadius) {
		this.defaultRadius = defaultRadius;
	}

	public void setDefaultTextColor(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
	}

	public void setDefaultTextColorPressed(int defaultTextColorPressed) {
		this.defaultTextColorPressed = defaultTextColorPressed;
	}
	
	public void setDefaultTextGravity(int defaultTextGravity) {
		this.defaultTextGravity = defaultTextGravity;
	}

	public void setDefaultTextSize(int defaultTextSize) {
		this.defaultTextSize = defaultTextSize;
	}
	
	@Override
	public void setEnabled(boolean isEnabled) 
	{
		// Deactivating first puts the normal background and text color back before the colors are
		// recomputed.
		if (isActivated()) {
			this.setActivated(false);
		}

		if (isEnabled == false) {

			applyDisabledColors();
		} else {
			applyEnabledColors();
		}

		// The background must be rebuilt because the drawables keep the colors they were built
		// with, and recomputing the fields alone changes nothing on screen.
		buildBackground();

		super.setEnabled(isEnabled);
	}
	
	public void setFocusBackgroundColor(int backgroundColorHighlight) {
		this.backgroundColorHighlight = backgroundColorHighlight;
	}
	
	public void setFontName(String fontName){
		this.fontName = fontName;
	}

	public void setPressedDrawable(GradientDrawable pressedDrawable) {
		this.pressedDrawable = pressedDrawable;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Sets the state of the flag to show whether the view state can 
	 * be saved at the time of the view state is persisted.
	 * @param _saveEnabled
	 */
	@Override
	public void setSaveEnabled(boolean _saveEnabled){
		// The flag is kept in a field, reported through the overridden isSaveEnabled, and
		// passed on to the superclass.
		this.saveEnabled = _saveEnabled;
		super.setSaveEnabled(_saveEnabled);
	}
	
	/**
	 * Sets the correct text value to the given view.
	 */
	public void setText(String text)
	{
		this.text = text;
		super.setText(text);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	/**
	 * The int is passed through to the superclass, which interprets it in scaled pixels.
	 */
	public void setTextSize(int textSize){
		super.setTextSize(textSize);
	}
	
	public void setStates(ButtonStateDrawable states) {
		this.states = states;
	}

	public void setTextColorHighlight(int textColorHighlight){
	  this.textColorHighlight = textColorHighlight;
	}
	
	public void setTextColorNormal(int textColorNormal){
	  this.textColorNormal = textColorNormal;
	}
	
	public void setTypeFace(Typeface typeface){
	  this.typeface = typeface;
	}
	
	/**
	 * Loads the named font from the assets in bold style and applies it 
	 * together with any previously set custom typeface.
	 * @param fontName represents the name of the font to load.
	 */
	public void setTypeface(String fontName)
	{

		// TextUtils.isEmpty also covers null, so a null or empty name keeps any typeface loaded
		// earlier.
		if(fontName != null && !TextUtils.isEmpty(fontName)){
			
			FontManager fontManager = FontManager.getInstance(context.getAssets());
			
			// The loaded font is always forced to bold style.
			this.typeface = Typeface.create(fontManager.getFont(fontName), Typeface.BOLD);

		}
		
		// This runs even without a new font name, so a typeface loaded earlier or set through
		// setTypeFace is applied again.
		applyCustomTypeface();
	}
	
	
	/**
	 * Returns true if the given state set contains the state.
	 */
	public static boolean containsState(final int[] states, final int state) {
		// A linear scan. An empty array returns false.
		for (int i=0; i < states.length; i++) {
			if (states[i] == state) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A SavedState class for the button holding the button state.
	 * @see android.view.View.BaseSavedState
	 */
	public static class ButtonSavedState extends BaseSavedState
	{
		public int buttonState;
		
		public static final Parcelable.Creator<ButtonSavedState> CREATOR = 
				new Parcelable.Creator<ButtonSavedState>()
		{

			@Override
			public ButtonSavedState createFromParcel(Parcel source) 
			{
				return new ButtonSavedState(source);
			}

			@Override
			public ButtonSavedState[] newArray(int size) 
			{
				return new ButtonSavedState[size];
			}
		};
		
		/**
		 * buttonState stays 0 until the caller assigns it.
		 */
		public ButtonSavedState(Parcelable superState)
		{
			super(superState);
		}
		
		public ButtonSavedState(Parcel source)
		{
			// Fields must be read in the same order writeToParcel writes them: the superclass
			// state first, then buttonState.
			super(source);
			buttonState = source.readInt();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) 
		{
			super.writeToParcel(dest, flags);
			// Must remain the last write so that it matches the read order in the Parcel
			// constructor.
			dest.writeInt(buttonState);
		}
	} 
	
	/**
	 * A StateListDrawable class for the button. Non-static to update the button's text color.
	 * @see android.graphics.drawable.StateListDrawable
	 */
	public class ButtonStateDrawable extends StateListDrawable 
	{
		/**
		 * Inner, not static, because it changes the enclosing button's text color as the drawable
		 * state changes.
		 */
		@Override
		public boolean onStateChange(int[] states) {
			// While the button is activated, state changes are ignored and false is returned, so
			// the highlight text color set by setActivated stays in place.
			if (!isActivated())
			{
				if (containsState(states, android.R.attr.state_pressed)) {
					// Text color follows the pressed state. Any other state set shows the normal
					// text color.
					setTextColor(highlightTextColorOf(RoundRectButton.this));
				} else {
					setTextColor(normalTextColorOf(RoundRectButton.this));
				}
				return super.onStateChange(states);
			} else {
				return false;
			}
		}
	}

	/**
	 * Reads the field directly, so the color reflects the latest applyEnabledColors or
	 * applyDisabledColors call.
	 */
	public static int highlightTextColorOf(RoundRectButton roundRectButton) {
		return roundRectButton.textColorHighlight;
	}

	public static int normalTextColorOf(RoundRectButton roundRectButton) {
		return roundRectButton.textColorNormal;
	}
}
