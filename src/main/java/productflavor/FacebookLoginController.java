/*
 * Makes the given view visible and gives it a click listener that does nothing; a null view leaves
 * everything untouched.
 */
package productflavor;

import android.view.View;

public class FacebookLoginController {
    private View mView;
    public FacebookLoginController(View view){
        mView = view;
        init();
    }

    private void init(){
        if (mView == null){
            return;
        }
        mView.setVisibility(View.VISIBLE);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
