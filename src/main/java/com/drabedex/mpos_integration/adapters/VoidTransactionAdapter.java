/*
 * Binds each VoidObject of the given list to a void_transaction_item row, repeating the card
 * number and holder given at construction on every row, and forwards row taps to the listener with
 * the adapter position. The list is the caller's own object, not a copy, so deleteItem and outside
 * changes both alter what getItemCount and onBindViewHolder see.
 */
package com.drabedex.mpos_integration.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.mpos_integration.R;
import com.drabedex.mpos_integration.models.VoidObject;

import java.util.ArrayList;

/**
 * Lists the card's sales that can be voided.
 */
public class VoidTransactionAdapter extends RecyclerView.Adapter<VoidTransactionAdapter.DataObjectHolder> {
    private ArrayList<VoidObject> mDataset;
    private String cardNo;
    private String cardHolderName;
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Looked up once per inflated row and reused whenever RecyclerView rebinds this holder to
         * another item.
         */
        TextView tvCardNo, tvCardHolder, tvAmount, tvDate, tvTime, tvRrn, tvAuthCode;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tvCardNo = (TextView) itemView.findViewById(R.id.tvCardNo);
            tvCardHolder = (TextView) itemView.findViewById(R.id.tvCardHolder);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvRrn = (TextView) itemView.findViewById(R.id.tvRrn);
            tvAuthCode = (TextView) itemView.findViewById(R.id.tvAuthCode);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before a listener is set are ignored; getAdapterPosition can be
            // RecyclerView.NO_POSITION while the list is changing, and it is passed on unchanged.
            if (myClickListener != null)
                myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public VoidTransactionAdapter(ArrayList<VoidObject> myDataset, String cardNo, String cardHolderName) {
        mDataset = myDataset;
        this.cardNo = cardNo;
        this.cardHolderName = cardHolderName;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.void_transaction_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        VoidObject item = mDataset.get(position);
        // Same text on every row; only amount, date, time, RRN and auth code vary per item.
        holder.tvCardNo.setText(cardNo);
        holder.tvCardHolder.setText(cardHolderName);
        holder.tvAmount.setText(item.getAmnt());
        holder.tvDate.setText(item.getDate());
        holder.tvTime.setText(item.getTime());
        holder.tvRrn.setText("RRN: " + item.getRrn());
        holder.tvAuthCode.setText("Auth code: " + item.getAuthcode());
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
