package app.zoom;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.dornerex.downloader.ZoomableImageView;

/**
 * Pans the image matrix with one finger and forwards every event to the scale detector. A lift
 * that barely moved counts as a click.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    public final ZoomableImageView view;

    public ZoomTouchListener(ZoomableImageView view) {
        this.view = view;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 1. Transmet l'événement au détecteur de zoom
        view.scaleDetector.onTouchEvent(event);
        // 2. Gère le déplacement via les événements tactiles
        view.drawMatrix.getValues(view.matrixValues);
        // These are read after the scale detector has run, so the clamps below use the translation
        // including any zoom just applied.
        float translateX = view.matrixValues[Matrix.MTRANS_X];
        float translateY = view.matrixValues[Matrix.MTRANS_Y];
        PointF touchPoint = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.lastTouch.set(event.getX(), event.getY());
                view.startTouch.set(view.lastTouch);
                view.mode = 1; // mode déplacement
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.mode == 1) {
                    // Calculer le dx et le dy de déplacement
                    float dx = touchPoint.x - view.lastTouch.x;
                    float dy = touchPoint.y - view.lastTouch.y;

                    // Vérification des limites de déplacement pour éviter de déborder
                    float totalHeight = Math.round(view.contentHeight * view.currentScale);
                    float totalWidth = Math.round(view.contentWidth * view.currentScale);

                    // Appliquer les déplacements en fonction des limites
                    if (totalWidth < view.viewWidth) {
                        // Si l'image est plus petite que la vue sur l'axe X
                        if (translateY + dy > 0) {
                            // Keeps translateY within -maxTranslateY..0. At translateY -10, a dy
                            // of 25 becomes 10, landing on 0.
                            dy = -translateY;
                        } else if (translateY + dy < -view.maxTranslateY) {
                            // With maxTranslateY 200 and translateY -190, a dy of -30 becomes -10,
                            // landing on -200.
                            dy = -(view.maxTranslateY + translateY);
                        }
                        // Content narrower than the view pans only vertically, even when its
                        // height also fits.
                        view.drawMatrix.postTranslate(0, dy);
                        // lastTouch moves with every step, so each dx and dy is the distance since
                        // the previous event.
                        view.lastTouch.set(touchPoint.x, touchPoint.y); // Mettre à jour le point de touche
                    } else if (totalHeight < view.viewHeight) {
                        // Si l'image est plus petite que la vue sur l'axe Y
                        if (translateX + dx > 0) {
                            dx = -translateX;
                        } else if (translateX + dx < -view.maxTranslateX) {
                            dx = -(view.maxTranslateX + translateX);
                        }
                        view.drawMatrix.postTranslate(dx, 0);
                        view.lastTouch.set(touchPoint.x, touchPoint.y); // Mettre à jour le point de touche
                    } else {
                        // Gérer le déplacement sur les deux axes
                        if (translateX + dx > 0) {
                            dx = -translateX;
                        } else if (translateX + dx < -view.maxTranslateX) {
                            dx = -(translateX + view.maxTranslateX);
                        }

                        if (translateY + dy > 0) {
                            dy = -translateY;
                        } else if (translateY + dy < -view.maxTranslateY) {
                            dy = -(translateY + view.maxTranslateY);
                        }

                        view.drawMatrix.postTranslate(dx, dy);
                        view.lastTouch.set(touchPoint.x, touchPoint.y); // Mettre à jour le point de touche
                    }

                }
                break;

            case MotionEvent.ACTION_UP:
                view.mode = 0;
                // A lift within 3 px of startTouch on both axes counts as a tap, even after a
                // pinch.
                int xDiff = (int) Math.abs(touchPoint.x - view.startTouch.x);
                int yDiff = (int) Math.abs(touchPoint.y - view.startTouch.y);
                if (xDiff < 3 && yDiff < 3) {
                    view.performClick();
                }
                break;

            // getAction() is compared unmasked, so only a pointer-up with zero index bits matches
            // here. Others fall to default.
            case MotionEvent.ACTION_POINTER_UP:
                // Panning stops here and resumes only after the next ACTION_DOWN.
                view.mode = 0;
                break;

            default:
                // Unhandled actions are not consumed and skip reapplying the matrix.
                return false;
        }

        view.setImageMatrix(view.drawMatrix); // Appliquer la matrice de transformation avant d'invalider
        view.invalidate();  // Invalider pour redessiner

        return true;  // Retourner true pour indiquer que l'événement tactile a été géré
    }
}
