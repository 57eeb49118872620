/*
 * Shows one instruction step as an image with a caption, both taken from an Instruction enum
 * value. newInstance stores that value in the arguments bundle under Instruction.KEY, and
 * onCreateView reads it back. The fragment therefore needs arguments set the way newInstance sets
 * them, or the lookup in onCreateView fails.
 */
package com.alveren.habits.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.R;

public class InstructionFragment extends Fragment {
	public static final String TAG = InstructionFragment.class.getSimpleName();

	public static InstructionFragment newInstance(Instruction instruction) {
		InstructionFragment fragment = new InstructionFragment();
		// The capacity of 1 matches the single entry stored.
		Bundle bundle = new Bundle(1);
		// Enum constants are Serializable, so the constant can go into the bundle directly.
		bundle.putSerializable(Instruction.KEY, instruction);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
			savedInstanceState) {
		View view = inflater.inflate(R.layout.instruction_fragment, container, false);
		Instruction instruction = (Instruction) getArguments().getSerializable(Instruction.KEY);
		ImageView instructionImage = view.findViewById(R.id.ivInstruction);
		// Glide loads the drawable resource id from the enum into the image view.
		Glide.with(this).load(instruction.getImageRes()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into
				(instructionImage);


		// Stores the drawable id as the view's tag so it can be read back from the view.
		view.findViewById(R.id.ivInstruction).setTag(instruction.getImageRes()) ;
		TextView instructionText = (TextView) view.findViewById(R.id.tvInstruction);
		instructionText.setText(instruction.getInstructionTextRes());
		return view;
	}

	/**
	 * Each constant pairs a drawable with a string resource. The constructor takes the image first
	 * and the text second, the reverse of the field order.
	 */
	public enum Instruction {
		SINOCARE_CONNECT_DEVICE(R.drawable.sinocare_plug_in_device, R.string.plug_in_device)
		, SINOCARE_INSERT_STRIP(R.drawable.sinocare_insert_strip, R.string.insert_strip),
		SINOCARE_APPLY_SAMPLE(R.drawable.sinocare_apply_sample, R.string.apply_sample),
		SINOCARE_ANALYZING_SAMPLE(R.drawable.analyzing_sample, R.string.analyzing_sample);

		private int instructionTextRes;
		private int imageRes;
		public static final String KEY = "instruction";

		Instruction(int imageRes,  int instructionTextRes) {
			this.instructionTextRes = instructionTextRes;
			this.imageRes = imageRes;
		}

		public int getImageRes() {
			return imageRes;
		}

		public int getInstructionTextRes() {
			return instructionTextRes;
		}
	}
}
