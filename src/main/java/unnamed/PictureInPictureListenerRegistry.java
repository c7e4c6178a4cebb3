/*
 * Contract for adding and removing picture-in-picture mode change listeners.
 */
package unnamed;

public interface PictureInPictureListenerRegistry {
   void addOnPictureInPictureModeChangedListener(MultiWindowListener listener);

   void removeOnPictureInPictureModeChangedListener(MultiWindowListener listener);
}
