/*
 * Wraps a map view and, while the selected marker's info window is shown, forwards each touch to
 * the info window view after shifting the touch into that view's own coordinates. setMapAndOffset
 * and setMarkerInfoWindow must both have supplied non-null values before forwarding starts; until
 * then every touch goes only through the normal child dispatch.
 */
package jp.co.norrevia.jibunmain.view.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Google Map の情報ウィンドウへタッチイベントを渡すレイアウト。
 */
public class MapWrapperLayout extends RelativeLayout {

	/**
	 * 情報ウィンドウへ渡すタッチ位置に加える縦方向のオフセット。
	 */
	private int verticalOffset;

	/**
	 * 現在表示されているマーカーの参照。
	 */
	private Marker marker;

	/**
	 * 対象のマーカーに表示されている情報ウィンドウの参照。
	 */
	private View infoWindow;

	/**
	 * GoogleMap の参照。マーカー位置を画面座標に変換するために必要となる。
	 */
	private GoogleMap map;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * GoogleMap の参照と、縦方向のオフセットを登録する。
	 *
	 * @param map GoogleMap の参照。
	 * @param verticalOffsetInDps 情報ウィンドウの縦方向のオフセット。
	 */
	public void setMapAndOffset(GoogleMap map, int verticalOffsetInDps) {
		this.map = map;
		verticalOffset = verticalOffsetInDps;
	}

	/**
	 * 対象のマーカーと情報ウィンドウを登録する。
	 *
	 * @param marker {@link com.google.android.gms.maps.model.Marker}
	 * @param infoWindow 情報ウィンドウ
	 */
	public void setMarkerInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	/**
	 * Forwarding is tried first; if the info window consumes the touch, the short-circuit in the
	 * return skips super, so the map and other children never see it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean returnValue = false;

		if (marker != null
					&& marker.isInfoWindowShown()
					&& map != null
					&& infoWindow != null) {
			Projection projection = map.getProjection();
			LatLng markerLocation = marker.getPosition();
			Point screenPosition = projection.toScreenLocation(markerLocation);
			returnValue = dispatchTouchEventToInfoWindow(ev, screenPosition);
		}

		return returnValue || super.dispatchTouchEvent(ev);
	}

	/**
	 * マーカーの画面位置を基準にタッチイベントをずらし、情報ウィンドウへ渡す。
	 */
	private boolean dispatchTouchEventToInfoWindow(MotionEvent motionEvent, Point screenPosition) {
		// The touch is copied so that the original event keeps its coordinates for the later
		// super.dispatchTouchEvent call.
		MotionEvent clonedEvent = MotionEvent.obtain(motionEvent);
		// The info window is taken as centred above the marker point, with its bottom edge
		// verticalOffset above that point. Example: a marker at (500, 800), a 300x200 window and
		// offset 20 give a shift of (-350, -580), so a touch at (520, 650) arrives as (170, 70).
		clonedEvent.offsetLocation(
				(-screenPosition.x + (infoWindow.getWidth() / 2)),
				(-screenPosition.y + infoWindow.getHeight() + verticalOffset)
		);
		return infoWindow.dispatchTouchEvent(clonedEvent);
	}
}
