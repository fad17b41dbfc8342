-- 股票数据库：mariadb -h127.0.0.1 -uroot < stock.sql
create database if not exists stock default character set utf8mb4;
use stock;

-- 股票代码表：init 读入，抓取后记下最新日期和更新状态
create table if not exists stock_updatedate (
  stockid varchar(6) not null primary key,
  stockchinesename varchar(6) not null,
  stock_ss_sz char(2) not null,
  stockdate date null,
  updatesuccess char(1) not null default 'N',
  resumeupdate char(1) not null default 'N'
);

-- 每日行情
create table if not exists stock_totaldata (
  stockid varchar(6) not null,
  stockdate date not null,
  stockopen float,
  stockhigh float,
  stocklow float,
  stockclose float,
  stockvolume bigint,
  stockAdjclose float
);
