// Stand-in for the AdMaker SDK (mediba): a plain view of a 320 x 50 dp banner that shows no ad; it
// keeps its id and whether it was started.
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.view.View;

public class MasAdView extends View {
	private String auid;
	private boolean started;

	public MasAdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(320 * density), widthSpec), resolveSize((int)(50 * density), heightSpec));
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}
}
