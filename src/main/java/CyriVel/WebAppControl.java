package CyriVel;

/** The web application that hosts a control; the host hands it to the control's constructor. */
public interface WebAppControl
{
}
