/*
 * Feeds a ViewPager with one SectionItemFragment per Section, passing each the shared header, the
 * completion flag, the page position and the scale. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged destroys and rebuilds every page. setNewTasksList only swaps the list, so
 * callers must follow it with notifyDataSetChanged for the pager to show the new sections.
 */
package com.alveren.habits.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.alveren.habits.fragments.SectionItemFragment;
import com.alveren.habits.virtualcoach.Section;

import java.util.List;

public class SectionsAdapter extends FragmentStatePagerAdapter implements ViewPager.PageTransformer {

  private List<Section> mSectionList;
  private String header = "";

  public static final float BIG_SCALE = 1.0f;
  public static final float DIFF_SCALE = 0.3f;
  public static final float SMALL_SCALE = 0.7f;

  private boolean isTaskCompleted = false;
  private float scale;
  SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
  boolean flag = false;
  int mCurrentPosition = -1;
  private ViewPager mPager;
  private FragmentManager fragmentManager;

  public SectionsAdapter(FragmentManager fm, List<Section> list,String header,
                         boolean isCompleted) {
    super(fm);
    this.mSectionList = list;
    this.header = header;
    this.fragmentManager = fm;
    this.isTaskCompleted = isCompleted;
  }

  /**
   * Swaps the list without notifying; the pager keeps its old pages until notifyDataSetChanged is
   * called.
   */
  public void setNewTasksList(List<Section> list){
    this.mSectionList = list;
  }

  @Override
  public float getPageWidth(int position) {
    return 0.98f;
  }


  @Override
  public Fragment getItem(int position) {

    Section section = mSectionList.get(position);
    registeredFragments.put(position,SectionItemFragment.newInstance(section, header, isTaskCompleted, position, scale));
    return SectionItemFragment.newInstance(section, header, isTaskCompleted, position, scale);
  }

  @Override
  public int getCount() {
    // Counts the current list, so after setNewTasksList it reflects the new sections once the
    // pager is notified.
    return mSectionList.size();
  }

  @Override
  public void transformPage(View page, float position) {

  }

  @Override
  public int getItemPosition(Object object) {
    // Marks every page as changed, which makes the state pager rebuild all fragments on each
    // notify instead of keeping old ones.
    return POSITION_NONE;
  }

}
