/*
 * Shows a switch for the biometrics flag held in AppRegistrationStore and keeps the two in step.
 * Turning the switch off takes effect at once. Turning it on is held back: the switch is flipped
 * off again and Rg0320 is opened. onActivityResult then chains to Lo0150 when Rg0320 returns 10,
 * and only a 0 result from Lo0150 shows the switch as on. Any other Lo0150 result is passed back
 * to the caller.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.prefs.AppRegistrationStore;
import jp.co.norrevia.jibunmain.session.AppState;

public class Sf0100 extends BaseActivity 
{
	// トグルボタンを押した場合
	public void onClickToggleSwitch(View view) 
	{
		DebugLog.logEnter();
		
		ToggleButton toggle = (ToggleButton) view;

		// 生体認証機能をONにする場合は、遷移先の結果を待ってから反映する。
		if (toggle.isChecked())
		{
			// チェックしたら再度反転（※重要）
			toggle.setChecked(!toggle.isChecked());
			// Rg0320へ遷移
			Intent intent = new Intent(this.getApplicationContext(), Rg0320.class);
			// Request code 105 is matched in onActivityResult, which reads the Rg0320 result.
			startActivityForResult(intent, 105);
		}
		else
		{
			// Turning off needs no confirmation: the flag is cleared first, then the data files
			// are deleted.
			AppRegistrationStore.clearBiometricsFlag();
            AppRegistrationStore.deleteDataFiles();
		}
	}

	public void onClickBack(View view)
	{
		DebugLog.logEnter();
		// 9003 is also the Rg0320 result that this screen ignores, leaving the switch unchanged.
		setResult(9003);
		finish();
	}
	
	// 画面描画をする
    @Override  
    public void onCreate(Bundle savedInstanceState) { 
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

    	// アプリの状態が準備できていない場合は、ホーム画面にリダイレクトする
    	if ( AppState.isNotReady() ) {
        	// Returns before any layout is set, so nothing below may assume a view exists.
        	openHomeScreen();
        	return;
        }
    	
        setScreenId("SF0100");	
        setContentView(R.layout.sf0100);  

        // 生体認証の設定状態を反映
        ToggleButton toggle = (ToggleButton) findViewById(R.id.SF0100_BIOMETRICS_SWITCH);
        // Re-reads the stored flag on each creation, so the switch shows the saved state rather
        // than any earlier tap.
        toggle.setChecked(AppRegistrationStore.isBiometricsFlag());        
	}
    
    // 戻るキーは戻るボタンと同じ処理、検索キーは無効にする
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        DebugLog.logEnter();
        switch (keyCode) { 
            case KeyEvent.KEYCODE_BACK: 
            	  // A null view is fine because onClickBack never reads its argument.
            	  onClickBack(null);	
            	  
            	return true; 
            case KeyEvent.KEYCODE_SEARCH: 
                return true; 
        } 
        return super.onKeyDown(keyCode, event); 
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugLog.logEnter();
		
		ToggleButton toggle;

		switch(requestCode)
		{
			case 82: // Lo0150から
				switch(resultCode)
				{
					// A result of 5 leaves the switch as the earlier revert left it, which is off.
					case 5:

						break;

					case 0:
						
						// トグルスイッチをONにする
						toggle = (ToggleButton) findViewById(R.id.SF0100_BIOMETRICS_SWITCH);
						toggle.setChecked(true);
						
						break;

					default: // 結果を呼び出し元へ返して終了する
						// Forwards every other Lo0150 result to the caller and closes this screen
						// as well.
						setResult(resultCode);
						finish();
						
						break;
				}
				
				break;
				
			case 105: // Rg0320から
				switch(resultCode)
				{
					case 9003:

						break;
						
					case 10: // Lo0150へ遷移
						Intent intent = new Intent(this.getApplicationContext(), Lo0150.class);
						intent.putExtra("KEY_TASK_TYPE", 3);
						// Uses request 82, so the Lo0150 result comes back through the outer case
						// above.
						startActivityForResultWithPageTran(intent, 82, 1);
						
						break;
						
					default: // 要求コードを置き換えて基底クラスへ渡す
						// The request code is replaced with 10001, so the base class handles the
						// result as if it came from that request.
						super.onActivityResult(10001, resultCode, data);
						
						break;
				}
				
				break;
				
			default:
				super.onActivityResult(requestCode, resultCode, data);
				
				break;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// 画面表示時にGAへ送信
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_SF0100));
	}
}
