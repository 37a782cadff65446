/*
 * Pager adapter with one SceneFragment for each scene in the shared cache. Each page gets the
 * scene's identifier and its cleaned name.
 */
package home.automation.hue.fragments.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.philips.lighting.model.PHScene;

import home.automation.hue.fragments.SceneFragment;

class ScenePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    final SceneActionFragment fragment;

    public ScenePagerAdapter(SceneActionFragment sceneActionFragment, FragmentManager fm) {
        super(fm);
        fragment = sceneActionFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild all pages on notifyDataSetChanged, so the pages
        // track the current scene list.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        // position indexes the cache's scene list, the same list whose size getCount returns.
        PHScene scene = fragment.manager.getScenes().get(position).scene;
        return SceneFragment.newInstance(scene.getSceneIdentifier(),
                SceneActionFragment.sanitizeSceneName(scene.getName()));
    }

    @Override
    public int getCount() {
        return fragment.manager.getScenes().size();
    }

    @Override
    public float getPageWidth(int position) {
        // One to three scenes split the width evenly, so 2 scenes get 0.5 each. Zero scenes, or
        // more than three, use 0.31, which shows about three pages at once.
        if (fragment.manager.getScenes().size() == 0 || fragment.manager.getScenes().size() > 3) {
            return 0.31f;
        } else {
            return 1f / fragment.manager.getScenes().size();
        }
    }
}
